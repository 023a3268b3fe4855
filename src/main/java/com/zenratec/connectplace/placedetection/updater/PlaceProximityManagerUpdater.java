package com.zenratec.connectplace.placedetection.updater;

/**
 * Parameters of the PlaceDetectionManager. It has none yet.
 */
public class PlaceProximityManagerUpdater {
}
