/*
 * Stands in for the beacon detector without any Bluetooth access, recording calls in memory so
 * that code depending on BeaconManager can be exercised. Notifiers, ranged regions and background
 * and foreground proximity listeners are kept in collections. updateParameters keeps only the
 * scanning parameter. The scan-period, health-check, permission, app-state and reset methods do
 * nothing, and checkAvailability always returns false.
 */
package com.zenratec.connectplace.beacondetection;

import android.os.RemoteException;

import com.zenratec.connectplace.beacondetection.parameterupdater.BeaconDetectionParameter;
import com.zenratec.connectplace.beacondetection.parameterupdater.ScanningParameter;
import com.zenratec.connectplace.beacondetection.parser.BeaconParser;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconManagerMock implements BeaconManager {

    private final List<Region> rangedRegions = new ArrayList<>();
    private final List<BeaconParser> beaconParsers = new ArrayList<>();
    private final List<PlaceInProximityInBackground> inProximityInBackgrounds = new ArrayList<>();
    private final List<PlaceInProximityInForeground> inProximityInForegrounds = new ArrayList<>();
    /**
     * A copy-on-write set ignores duplicate notifiers and lets callers iterate while others add or
     * remove.
     */
    private final Set<RangeNotifier> rangeNotifiers = new CopyOnWriteArraySet<>();

    private ScanningParameter scanningParameter;

    @Override
    public void setForegroundScanPeriod(long p) {

    }

    @Override
    public void setForegroundBetweenScanPeriod(long p) {

    }

    @Override
    public void setBackgroundScanPeriod(long p) {

    }

    @Override
    public void setBackgroundBetweenScanPeriod(long p) {

    }

    @Override
    public List<BeaconParser> getBeaconParsers() {
        // Returns the live list, which starts empty and is never filled here, unlike the real
        // manager's read-only single-parser view.
        return beaconParsers;
    }

    @Override
    public boolean checkAvailability() throws BleNotAvailableException {
        return false;
    }

    @Override
    public void setRangeNotifier(RangeNotifier notifier) {
        // Adds without clearing the existing notifiers, whereas the real manager replaces them all
        // on this call.
        rangeNotifiers.add(notifier);
    }

    @Override
    public void addRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.add(notifier);
    }

    @Override
    public boolean removeRangeNotifier(RangeNotifier notifier) {
        return rangeNotifiers.remove(notifier);
    }

    @Override
    public void removeAllRangeNotifiers() {
        rangeNotifiers.clear();
    }

    /**
     * Ignored, unlike the background and foreground variants, which are recorded.
     */
    @Override
    public void registerPlaceInProximity(PlaceInProximity placeInProximity) {

    }

    @Override
    public void registerPlaceInProximityInBackground(PlaceInProximityInBackground placeInProximityInBackground) {
        inProximityInBackgrounds.add(placeInProximityInBackground);
    }

    @Override
    public void registerPlaceInProximityInForeground(PlaceInProximityInForeground placeInProximityInForeground) {
        inProximityInForegrounds.add(placeInProximityInForeground);
    }

    @Override
    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        // Uses a list, so starting the same region twice records it twice, and one stop removes
        // only the first copy.
        rangedRegions.add(region);
    }

    @Override
    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {

    }

    @Override
    public List<RangeNotifier> getRangingNotifiers() {
        // Returns a snapshot copy, so later changes to the notifier set do not show up in the
        // returned list.
        return new ArrayList<>(rangeNotifiers);
    }

    @Override
    public Collection<Region> getRangedRegions() {
        // Returns the live backing list rather than a copy.
        return rangedRegions;
    }

    @Override
    public void updateParameters(BeaconDetectionParameter parameter) {
        // Overwrites any earlier value, and stores null when the parameter has no scanning
        // section.
        scanningParameter = parameter.getScanningParameter();
    }

    @Override
    public void onPermissionUpdate(List<PermissionInfo> permissionInfoList) {

    }

    @Override
    public void onAppInForeground() {

    }

    @Override
    public void onAppInBackground() {

    }

    @Override
    public void reset() {

    }
}
