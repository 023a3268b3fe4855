/*
 * Callback interface that receives a plain list of Place objects.
 */
package com.zenratec.connectplace.common.content.detection;

import com.zenratec.connectplace.common.content.Place;

import java.util.List;

/**
 * {@hide}
 **/
public interface PlaceInProximity {
    void placesInProximity(List<Place> places);
}
