/*
 * Static helpers with no instances; extractBeacons unwraps an alive-beacon state into its plain
 * Beacon objects.
 */
package com.zenratec.connectplace.beacondetection.utils;

import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.connectplace.beacondetection.cache.AliveBeaconListChanged;
import com.zenratec.connectplace.beacondetection.parser.Beacon;

import java.util.ArrayList;
import java.util.List;

public final class Tools {

    /**
     * The private constructor keeps the class static-only.
     */
    private Tools() {
    }

    /**
     * The beacons tracked by the state's RangedBeacons, in the same order.
     */
    public static List<Beacon> extractBeacons(AliveBeaconListChanged aliveBeaconListChanged) {
        final List<RangedBeacon> rangedBeacons = aliveBeaconListChanged.beacons();
        // Sized to the known count up front; a RangedBeacon whose getBeacon returns null adds a
        // null entry.
        final List<Beacon> beacons = new ArrayList<>(rangedBeacons.size());
        for (RangedBeacon rangedBeacon : rangedBeacons) {
            beacons.add(rangedBeacon.getBeacon());
        }
        return beacons;
    }
}
