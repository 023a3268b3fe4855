/*
 * Contract for components that report nearby places to one registered listener.
 */
package com.zenratec.connectplace.common.content.detection;

/**
 * {@hide}
 **/
public interface PlaceInProximityDetector {

    void registerPlaceInProximity(PlaceInProximity placeInProximity);
}
