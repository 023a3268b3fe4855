package com.zenratec.connectplace.geodetection.model.comparator;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;

import java.util.Comparator;

/**
 * Sorts the newest location first, so index 0 of a sorted list is the latest fix.
 */
public class PlaceLocationTimestampComparator implements Comparator<GeographicLocation> {

    /**
     * Stateless, so a single shared instance serves every caller.
     */
    public static final PlaceLocationTimestampComparator INSTANCE = new PlaceLocationTimestampComparator();

    private PlaceLocationTimestampComparator() {
    }

    @Override
    public int compare(GeographicLocation lhs, GeographicLocation rhs) {
        return Long.compare(rhs.timestamp(), lhs.timestamp());
    }
}
