/*
 * Keeps the list of beacons currently considered alive, guarded by synchronizing on the list
 * itself. Scan results are parsed by the configured BeaconParsers and kept only if some active
 * region matches. Each kept beacon refreshes or adds a RangedBeacon entry with the minimum alive
 * time, and expired entries are dropped on each add and when the check-alive timeout fires. Any
 * change pushes an AliveBeaconListChanged snapshot through StateManager; otherwise a single
 * timeout is re-armed for the earliest expiry, and CheckAliveTimeOutTask brings control back to
 * publishBeaconsList.
 */
package com.zenratec.connectplace.beacondetection.cache;

import android.bluetooth.BluetoothDevice;

import com.zenratec.connectplace.beacondetection.BeaconDetectionManager;
import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.beacondetection.parser.BeaconParser;
import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResult;
import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResultsState;
import com.zenratec.connectplace.beacondetection.task.Tasks;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.states.StateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AliveBeacons {

    private static final String BEACON_SCAN = "BEACON_SCAN";

    public static AliveBeacons INSTANCE = new AliveBeacons();
    private final List<RangedBeacon> beacons = new ArrayList<>();

    /**
     * Default alive time handed to each RangedBeacon on update; the setter keeps it at 1024 or
     * above.
     */
    private static long minimumAliveBeaconTime = 18432L;

    private AliveBeacons() {
    }

    public static long getMinimumAliveBeaconTime() {
        return minimumAliveBeaconTime;
    }

    public static void setMinimumAliveBeaconTime(long minimumAliveBeaconTime) {
        // Clamps from below: 500 becomes 1024, while 30000 stays 30000.
        AliveBeacons.minimumAliveBeaconTime = Math.max(minimumAliveBeaconTime, 1024L);
    }

    public void addScanResult(BluetoothScanResultsState bluetoothScanResultsState) {
        Logger.v(BEACON_SCAN, "AliveBeacons : addScanResult : bluetoothScanResultsState=" + bluetoothScanResultsState);
        // Each result is handled in turn, so one batch can push several states.
        for (BluetoothScanResult scanResult : bluetoothScanResultsState) {
            parseScanResult(scanResult);
        }
    }


    private void parseScanResult(BluetoothScanResult scanResult) {
        Logger.v(BEACON_SCAN, "AliveBeacons : parseScanResult : scanResult=" + scanResult);
        final byte[] scanData = scanResult.getScanRecord();
        Logger.v(BEACON_SCAN, "AliveBeacons : parseScanResult : scanData=" + scanData);
        Logger.v(BEACON_SCAN, "AliveBeacons : parseScanResult : scanResult.availableForTreatment()=" + scanResult.availableForTreatment());
        // Results with no scan record bytes, or not available for treatment, are skipped.
        if (scanData != null && scanResult.availableForTreatment()) {
            Beacon beacon = parseBeacon(scanData, scanResult.getRssi(), scanResult.getDevice());
            Logger.v(BEACON_SCAN, "AliveBeacons : parseScanResult : beacon=" + beacon);
            if (beacon != null) addBeacon(beacon);
        }
    }

    private Beacon parseBeacon(byte[] data, int rssi, BluetoothDevice device) {
        // The first parser that returns a non-null beacon wins, so parser order decides the format
        // when more than one would accept the data; the result is null if none does.
        for (BeaconParser parser : BeaconDetectionManager.getInstance().getBeaconParsers()) {
            final Beacon beacon = parser.fromScanData(data, rssi, device);
            Logger.v(BEACON_SCAN, "AliveBeacons : parseBeacon : beacon=" + beacon);
            if (beacon != null) {
                return beacon;
            }
        }
        return null;
    }

    /**
     * The caller must hold the beacons lock. Walking from the end keeps indexes valid after a
     * removal, so no entry is skipped.
     */
    private boolean removeExpiredBeacons() {
        boolean someRemoved = false;
        for (int i = beacons.size() - 1; i >= 0; i--) {
            if (beacons.get(i).isExpired()) {
                beacons.remove(i);
                someRemoved = true;
            }
        }
        return someRemoved;
    }

    private void addBeacon(Beacon beacon) {
        Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : beacon=" + beacon);
        boolean someRemoved;
        boolean wasInside;
        boolean nowInside;
        // Beacons outside every active region never enter the list.
        if (!ActiveRegions.INSTANCE.oneRegionMatch(beacon)) return;
        Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : oneRegionMatch");
        synchronized (beacons) {
            // indexOf calls beacon.equals on each stored RangedBeacon, so matching depends on how
            // Beacon equality treats a RangedBeacon.
            int index = beacons.indexOf(beacon);
            wasInside = index >= 0;
            Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : wasInside=" + wasInside);
            RangedBeacon rangedBeacon;
            if (index < 0) {
                // A new entry is added empty and filled by updateBeacon just below.
                rangedBeacon = new RangedBeacon();
                beacons.add(rangedBeacon);
            } else {
                rangedBeacon = beacons.get(index);
            }
            if (rangedBeacon != null) {
                rangedBeacon.updateBeacon(beacon, minimumAliveBeaconTime);
            }
            // Expiry is checked after the update, so the current beacon can still be dropped if
            // updateBeacon leaves it expired.
            someRemoved = removeExpiredBeacons();
            nowInside = beacons.contains(beacon);
            Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : wasInside=" + wasInside);
            Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : nowInside=" + nowInside);
            Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : someRemoved=" + someRemoved);
        }
        // Trace: a new beacon gives wasInside false and nowInside true, so a state is pushed. A
        // refreshed beacon with nothing expired gives true, true and no removal, so only the
        // timeout is re-armed, with reportIfEmpty true.
        if (someRemoved || wasInside != nowInside) {
            Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : PUSH CHANGED");
            StateManager.INSTANCE.pushState(new AliveBeaconListChanged(beacons()));
        } else {
            Logger.v(BEACON_SCAN, "AliveBeacons : addBeacon : NEXT ONE");
            nextCheckAlive(wasInside);
        }
    }

    public void nextCheckAlive(final boolean reportIfEmpty) {
        Logger.v(BEACON_SCAN, "AliveBeacons : nextCheckAlive : reportIfEmpty=" + reportIfEmpty);
        // Only one check-alive timeout is pending at a time; the previous one is cancelled before
        // the new delay is computed.
        Tasks.cancelCheckAliveTimeOut();
        long timeOut = Long.MAX_VALUE;
        synchronized (beacons) {
            for (RangedBeacon rangedBeacon : beacons) {
                // The earliest expiry wins: entries with 3000 and 7000 left give a timeout of
                // 3000. With no entries, timeOut stays at Long.MAX_VALUE and no timer starts.
                timeOut = Math.min(timeOut, rangedBeacon.timeBeforeExpired());
            }
        }
        Logger.v(BEACON_SCAN, "AliveBeacons : nextCheckAlive : timeOut=" + timeOut);
        if (timeOut < Long.MAX_VALUE) {
            Logger.v(BEACON_SCAN, "AliveBeacons : nextCheckAlive : startCheckAliveTimeOut");
            Tasks.startCheckAliveTimeOut(timeOut);
        } else if (reportIfEmpty || !beacons.isEmpty()) {
            Logger.v(BEACON_SCAN, "AliveBeacons : nextCheckAlive : push AliveBeaconListChanged");
            StateManager.INSTANCE.pushState(new AliveBeaconListChanged(beacons()));
        }
    }

    public List<RangedBeacon> beacons() {
        synchronized (beacons) {
            // A copy is taken under the lock, so pushed states and callers keep a fixed list.
            return Collections.unmodifiableList(new ArrayList<>(beacons));
        }
    }

    /**
     * Runs when the check-alive timeout fires. It pushes a new list if anything expired; otherwise
     * it re-arms the timeout, and if no entries are left it pushes the empty list.
     */
    void publishBeaconsList() {
        boolean someRemoved;
        synchronized (beacons) {
            someRemoved = removeExpiredBeacons();
        }
        if (someRemoved) {
            StateManager.INSTANCE.pushState(new AliveBeaconListChanged(beacons()));
        } else {
            nextCheckAlive(true);
        }
    }

    /**
     * Extends the stop-tracking time of every current entry; entries added later get only the
     * normal alive time.
     */
    public void addTimeToBeaconsLife(long moreTimeToLive) {
        Logger.v(BEACON_SCAN, "AliveBeacons : addTimeToBeaconsLife : moreTimeToLive=" + moreTimeToLive);
        synchronized (beacons) {
            for (RangedBeacon beacon : beacons) {
                beacon.addTimeToStopTrackingTime(moreTimeToLive);
                Logger.v(BEACON_SCAN, beacon + " life become => " + beacon.timeBeforeExpired());
            }
        }
    }
}
