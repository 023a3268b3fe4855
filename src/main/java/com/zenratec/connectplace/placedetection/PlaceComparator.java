/*
 * Orders places for ranking: beacons come before location places, beacons are ranked by signal
 * strength and locations by how close they are to their border.
 */
package com.zenratec.connectplace.placedetection;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceBeacon;
import com.zenratec.connectplace.common.content.PlaceLocation;

import java.util.Comparator;

/**
 * Comparator class for ranking places
 *
 */
public class PlaceComparator implements Comparator<Place> {

    @Override
    public int compare(Place place1, Place place2) {
        if (place1 instanceof PlaceBeacon && place2 instanceof PlaceBeacon) {
            // Descending RSSI: for -60 and -80 this gives -80 - (-60) = -20, so the -60 beacon
            // sorts first.
            return ((PlaceBeacon) place2).getRssi() - ((PlaceBeacon) place1).getRssi();
        }
        if (place1 instanceof PlaceLocation && place2 instanceof PlaceLocation) {
            // Absolute value, so a place 5 inside its border and one 5 outside rank the same.
            double firstPlaceDistanceToBorder = Math.abs(((PlaceLocation) place1).distanceToBorder());
            double secondPlaceDistanceToBorder = Math.abs(((PlaceLocation) place2).distanceToBorder());
            if (firstPlaceDistanceToBorder < secondPlaceDistanceToBorder) {
                return -1;
            }
            return firstPlaceDistanceToBorder > secondPlaceDistanceToBorder ? 1 : 0;
        }

        if (place1 instanceof PlaceBeacon) {
            return -1;
        }
        if (place2 instanceof PlaceBeacon) {
            return 1;
        }

        return 0;
    }
}
