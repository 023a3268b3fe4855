/*
 * Orders GeographicPlaceLocation objects by distanceToLastLocation, nearer first, and breaks ties
 * by smaller radius; the private constructor leaves INSTANCE as the one shared comparator.
 */
package com.zenratec.connectplace.geodetection.model.comparator;

import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;

import java.util.Comparator;

public class PlaceLocationComparator implements Comparator<GeographicPlaceLocation> {

    public static final PlaceLocationComparator INSTANCE = new PlaceLocationComparator();

    private PlaceLocationComparator() {
    }

    @Override
    public int compare(GeographicPlaceLocation lhs, GeographicPlaceLocation rhs) {
        // Utilities.sign turns the distance difference into an int result.
        int distance = Utilities.sign(lhs.distanceToLastLocation() - rhs.distanceToLastLocation());
        if (distance != 0) {
            return distance;
        }
        return lhs.radius - rhs.radius;
    }
}
