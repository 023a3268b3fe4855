/*
 * Lets callers add and remove background proximity callbacks. Each callback is typed to the same
 * PlaceContent subtype as the detector, so the lists it receives match that type.
 */
package com.zenratec.connectplace.common.content.detection;

import com.zenratec.connectplace.common.content.PlaceContent;

/**
 * {@hide}
 **/
public interface BackgroundPlacesDetector<PlaceContentBg extends PlaceContent> {

    void registerInProximityInBackground(InProximityInBackground<PlaceContentBg> inProximityInBackground);

    void unregisterInProximityInBackground(InProximityInBackground<PlaceContentBg> inProximityInBackground);

}
