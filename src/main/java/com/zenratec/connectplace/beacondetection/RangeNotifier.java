package com.zenratec.connectplace.beacondetection;

import com.zenratec.connectplace.beacondetection.parser.Beacon;

import java.util.Collection;

/**
 * Implemented by listeners passed to addRangeNotifier or setRangeNotifier.
 */
public interface RangeNotifier {
    /**
     * Delivers the beacons ranged in a region
     *
     * @param beacons the ranged beacons
     * @param region  the region in which the beacons were ranged
     */
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
