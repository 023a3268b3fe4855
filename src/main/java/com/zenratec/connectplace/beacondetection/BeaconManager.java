/*
 * Declares the public contract of the beacon detector. It covers foreground and background scan
 * and wait periods, the parser list, BLE availability, range notifier management, region ranging
 * and place-in-proximity registration. Parameter updates, permission callbacks and reset come from
 * the inherited DetectionManager, PermissionListener and Reset interfaces. BeaconDetectionManager
 * and BeaconManagerMock implement it.
 */
package com.zenratec.connectplace.beacondetection;

import android.os.RemoteException;

import com.zenratec.connectplace.beacondetection.parameterupdater.BeaconDetectionParameter;
import com.zenratec.connectplace.beacondetection.parser.BeaconParser;
import com.zenratec.connectplace.common.content.detection.DetectionManager;
import com.zenratec.connectplace.common.content.detection.PlaceInProximity;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.permission.PermissionListener;

import java.util.Collection;
import java.util.List;

public interface BeaconManager extends DetectionManager<BeaconDetectionParameter>, PermissionListener, Reset {
    void setForegroundScanPeriod(long p);

    void setForegroundBetweenScanPeriod(long p);

    void setBackgroundScanPeriod(long p);

    void setBackgroundBetweenScanPeriod(long p);

    List<BeaconParser> getBeaconParsers();

    boolean checkAvailability() throws BleNotAvailableException;

    @Deprecated
    void setRangeNotifier(RangeNotifier notifier);

    void addRangeNotifier(RangeNotifier notifier);

    boolean removeRangeNotifier(RangeNotifier notifier);

    void removeAllRangeNotifiers();

    /**
     * Callers must handle RemoteException, although neither shown implementation throws it.
     */
    void startRangingBeaconsInRegion(Region region) throws RemoteException;

    void stopRangingBeaconsInRegion(Region region) throws RemoteException;

    List<RangeNotifier> getRangingNotifiers();

    Collection<Region> getRangedRegions();

    void registerPlaceInProximity(PlaceInProximity placeInProximity);
}
