/*
 * Lets callers add and remove foreground proximity callbacks. Each callback is typed to the same
 * PlaceContent subtype as the detector, so the lists it receives match that type.
 */
package com.zenratec.connectplace.common.content.detection;

import com.zenratec.connectplace.common.content.PlaceContent;

/**
 * {@hide}
 **/
public interface ForegroundPlacesDetector<PlaceContentFg extends PlaceContent> {

    void registerInProximityInForeground(InProximityInForeground<PlaceContentFg> inProximityInForeground);

    void unregisterInProximityInForeground(InProximityInForeground<PlaceContentFg> inProximityInForeground);
}
