/*
 * Callback that receives places along with a DetectionManager of any type argument; the wildcard
 * list accepts any Place subtype.
 */
package com.zenratec.connectplace.common.content.detection;

import com.zenratec.connectplace.common.content.Place;

import java.util.List;

/**
 * {@hide}
 **/
public interface PlaceInProximityInBackground {

    void placesInProximityInBackground(DetectionManager<?> detectionManager, List<? extends Place> places);

}
