/*
 * Holds the process-wide set of regions being ranged, guarded by synchronizing on the list itself.
 * Adding or removing regions pushes a RegionsEmptyState through StateManager, so other parts learn
 * whether any region remains. Scan setup reads the regions as ScanFilters, and beacon handling
 * asks whether any region matches a beacon. computeFilteredLists hands out an iterator over a
 * copy, so the list can change while a consumer walks the result.
 */
package com.zenratec.connectplace.beacondetection.cache;

import android.bluetooth.le.ScanFilter;
import android.util.Pair;

import com.zenratec.connectplace.beacondetection.Region;
import com.zenratec.connectplace.beacondetection.RegionsEmptyState;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.beacondetection.scanner.filter.FilterBeaconListByRegion;
import com.zenratec.connectplace.beacondetection.utils.ScanFilterUtils;
import com.zenratec.connectplace.common.utils.collections.TransformedStream;
import com.zenratec.taskmanager.states.StateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActiveRegions {

    public static final ActiveRegions INSTANCE = new ActiveRegions();
    private final List<Region> regions = new ArrayList<>();

    private ActiveRegions() {
    }

    /**
     * True as soon as any region matches, and false when there are no regions, which makes
     * AliveBeacons drop every beacon while nothing is ranged.
     */
    public boolean oneRegionMatch(Beacon beacon) {
        synchronized (regions) {
            for (final Region region : regions) {
                if (region.matchesBeacon(beacon)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * A region already present by Region.equals is ignored and pushes no state; a new region
     * always pushes a non-empty state.
     */
    public void startRange(Region region) {
        synchronized (regions) {
            if (!regions.contains(region)) {
                regions.add(region);
                StateManager.INSTANCE.pushState(new RegionsEmptyState(false));
            }
        }
    }

    /**
     * Regions for which ScanFilterUtils returns null are left out, so the result can be shorter
     * than the region list, or empty.
     */
    public List<ScanFilter> regionsToScanFilters() {
        List<ScanFilter> result = new ArrayList<>();
        synchronized (regions) {
            for (final Region region : regions) {
                ScanFilter scanFilter = ScanFilterUtils.regionToScanFilter(region);
                if (scanFilter != null) {
                    result.add(scanFilter);
                }
            }
        }
        return result;
    }

    /**
     * The state is pushed even when the region was not present, and it reports whether the list is
     * empty after the removal.
     */
    public void stopRange(Region region) {
        synchronized (regions) {
            regions.remove(region);
            StateManager.INSTANCE.pushState(new RegionsEmptyState(regions.isEmpty()));
        }
    }

    /**
     * clear all regions
     */
    public void clearAllRegions() {
        synchronized (regions) {
            regions.clear();
        }
        // Pushed after the lock is released, and always as empty, since the list was just cleared.
        StateManager.INSTANCE.pushState(new RegionsEmptyState(true));
    }

    public boolean ranging() {
        return !regions.isEmpty();
    }

    public TransformedStream<Region, Pair<Region, List<Beacon>>> computeFilteredLists(
            FilterBeaconListByRegion filter) {
        synchronized (regions) {
            // Copying under the lock gives the stream a snapshot, so later startRange or stopRange
            // calls do not affect an iteration in progress.
            return new TransformedStream<>(new ArrayList<>(regions).iterator(), filter);
        }
    }

    public List<Region> regions() {
        return Collections.unmodifiableList(regions);
    }
}
