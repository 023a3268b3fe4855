/*
 * Pairs a region with the beacons it matches from a fixed source list, as a Transformer over
 * regions. Each matching beacon has its measurements committed as a side effect. A beacon matched
 * by several transformed regions is therefore committed once per matching region.
 */
package com.zenratec.connectplace.beacondetection.scanner.filter;

import android.util.Pair;

import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.connectplace.beacondetection.Region;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.common.utils.collections.Transformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterBeaconListByRegion implements Transformer<Region, Pair<Region, List<Beacon>>> {
    private final List<RangedBeacon> beaconsSource;

    public FilterBeaconListByRegion(List<RangedBeacon> beaconsSource) {
        this.beaconsSource = beaconsSource;
    }

    @Override
    public Pair<Region, List<Beacon>> transform(Region region) {
        final List<Beacon> beaconsAffected = new ArrayList<>();
        for (final RangedBeacon rangedBeacon : beaconsSource) {
            if (!region.matchesBeacon(rangedBeacon.getBeacon())) {
                continue;
            }
            rangedBeacon.commitMeasurements();
            beaconsAffected.add(rangedBeacon.getBeacon());
        }
        // The list is read-only and keeps source order. A region that matches nothing is paired
        // with an empty list.
        return new Pair<>(region, Collections.unmodifiableList(beaconsAffected));
    }
}
