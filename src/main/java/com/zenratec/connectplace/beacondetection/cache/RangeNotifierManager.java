/*
 * Keeps the registered range notifiers, guarded by synchronizing on their list, and delivers
 * ranging results to them. For each active region it gets that region's beacons through
 * ActiveRegions.computeFilteredLists and FilterBeaconListByRegion. It then calls every notifier
 * with that region and its list.
 */
package com.zenratec.connectplace.beacondetection.cache;

import android.util.Pair;

import com.zenratec.connectplace.beacondetection.RangeNotifier;
import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.connectplace.beacondetection.Region;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.beacondetection.scanner.filter.FilterBeaconListByRegion;
import com.zenratec.connectplace.common.utils.collections.TransformedStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RangeNotifierManager {

    public static final RangeNotifierManager INSTANCE = new RangeNotifierManager();
    private final List<RangeNotifier> rangeNotifiers = new ArrayList<>();

    private RangeNotifierManager() {

    }

    public void registerRangeNotifier(RangeNotifier notifier) {
        synchronized (rangeNotifiers) {
            // There is no duplicate check: a notifier registered twice is called twice per region,
            // and one unregister call removes only one of the copies.
            rangeNotifiers.add(notifier);
        }
    }

    public void clearAllRangeNotifiers() {
        synchronized (rangeNotifiers) {
            rangeNotifiers.clear();
        }
    }

    /**
     * unregister range notifier
     *
     * @param notifier the notifier to remove
     * @return true if was registered, false otherwise.
     */
    public boolean unregisterRangeNotifier(RangeNotifier notifier) {
        synchronized (rangeNotifiers) {
            return rangeNotifiers.remove(notifier);
        }
    }

    /**
     * @return unmodifiable list of {@link RangeNotifier} in use for ranging.
     */
    public List<RangeNotifier> rangingNotifiers() {
        synchronized (rangeNotifiers) {
            // Returns a copy, so later registrations do not show in the returned list.
            return Collections.unmodifiableList(new ArrayList<>(rangeNotifiers));
        }
    }

    void notifyRangeNotifiers(final List<RangedBeacon> rangedBeacons) {
        synchronized (rangeNotifiers) {
            // With no notifiers, the regions are not filtered at all.
            if (rangeNotifiers.isEmpty()) {
                return;
            }

            final TransformedStream<Region, Pair<Region, List<Beacon>>>
                    stream = ActiveRegions.INSTANCE.computeFilteredLists(
                    new FilterBeaconListByRegion(rangedBeacons));
            // Regions form the outer loop and notifiers the inner one: 2 regions and 3 notifiers
            // give 6 calls, and each notifier sees the first region before the second.
            while (stream.hasNext()) {
                Pair<Region, List<Beacon>> pair = stream.next();
                final Region region = pair.first;
                final List<Beacon> beaconsInRegion = pair.second;
                // Notifiers run under the lock, so registering, unregistering or clearing from
                // another thread waits until delivery has finished.
                for (final RangeNotifier l : rangeNotifiers) {

                    l.didRangeBeaconsInRegion(beaconsInRegion, region);
                }
            }
        }
    }
}
