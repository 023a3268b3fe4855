/*
 * Decides whether beacon detection may run, from three health checks (Bluetooth off, location
 * permission denied, location off) and from the scan flag for the current app state. start()
 * records that a start was requested, both in memory and in DataHolder, then runs the check. After
 * that, every parameter update and every foreground or background switch runs the check again. The
 * outcome of the latest check is kept in isStarted. The start-once flag is read back in the
 * constructor, so these re-checks keep happening after a process restart without a new start()
 * call.
 */
package com.zenratec.connectplace.beacondetection.start;

import android.content.Context;

import com.zenratec.connectplace.beacondetection.BeaconManager;
import com.zenratec.connectplace.beacondetection.parameterupdater.RangingManagerBgFgParameter;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.healthCheck.managers.BluetoothHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.managers.LocationHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.managers.LocationPermissionHealthCheckManager;
import com.zenratec.connectplace.common.utils.start.DetectionConnector;

public class BeaconHealthTester implements DetectionConnector, AppStateListener, ParameterUpdater<RangingManagerBgFgParameter> {
    private static final String TAG = "BeaconHealthTester";
    private final Context applicationContext;
    private final DataHolder dataHolder;
    private final BeaconManager beaconManager;
    private final BluetoothHealthCheckManager bluetoothErrorManager;
    private final LocationPermissionHealthCheckManager locationPermissionManager;
    private final LocationHealthCheckManager locationErrorManager;

    private RangingManagerBgFgParameter parameter;
    /**
     * False until onAppInBackground is called, so a fresh instance reads the foreground scan flag.
     */
    private boolean isInBackground;
    /**
     * Restored from DataHolder in the constructor; this class only ever sets it to true, never
     * back to false.
     */
    private boolean startHasBeenCalledOnce;
    private boolean isStarted;
    /**
     * DataHolder key for the start-once flag; renaming it would lose the flag stored by earlier
     * runs.
     */
    private static final String START_ONCE = "com.connectplace.beacon.startHasBeenCalledOnce";

    public BeaconHealthTester(Context applicationContext, DataHolder dataHolder, BeaconManager beaconManager, BluetoothHealthCheckManager bluetoothErrorManager, LocationPermissionHealthCheckManager locationPermissionManager, LocationHealthCheckManager locationErrorManager) {
        this.applicationContext = applicationContext.getApplicationContext();
        this.dataHolder = dataHolder;
        this.beaconManager = beaconManager;
        this.bluetoothErrorManager = bluetoothErrorManager;
        this.locationPermissionManager = locationPermissionManager;
        this.locationErrorManager = locationErrorManager;
        isStarted = false;
        // Starting parameter until updateParameters supplies one; canScan() dereferences it, so it
        // must never be null.
        parameter = new RangingManagerBgFgParameter(applicationContext, false, false);

        //restore start once state
        startHasBeenCalledOnce = dataHolder.getBoolean(START_ONCE);
    }

    @Override
    public boolean start() {
        startHasBeenCalledOnce = true;
        //persist start once state
        dataHolder.putBoolean(START_ONCE, true);
        // The flag is set and stored before the check, so it holds even when the check below
        // returns false.
        dataHolder.apply();
        boolean scanEnabled = canScan();
        return testIfBeaconDetectionCanStart(scanEnabled);
    }

    /**
     * Picks the background or foreground scan flag of the current parameter according to
     * isInBackground.
     */
    boolean canScan() {
        boolean scanEnabled;
        if (isInBackground) {
            scanEnabled = parameter.isScanInBackgroundEnabled();
        } else {
            scanEnabled = parameter.isScanInForegroundEnabled();
        }
        return scanEnabled;
    }

    /**
     * Checks run in the order Bluetooth, location permission, location. The first failing one sets
     * isStarted to false and returns false, and scanEnabled decides the result only when all three
     * pass. Example: Bluetooth on, permission granted, location on and scanEnabled false gives
     * false.
     */
    boolean testIfBeaconDetectionCanStart(boolean scanEnabled) {
        Logger.d(TAG, "test if beacon detection can start");
        if (bluetoothErrorManager.isDisabled()) {
            isStarted = false;
            return false;
        }
        if (locationPermissionManager.isDenied()) {
            isStarted = false;
            return false;
        }
        if (locationErrorManager.isDisabled()) {
            isStarted = false;
            return false;
        }
        isStarted = scanEnabled;
        return scanEnabled;
    }

    /**
     * Skips the check until start() has been called in this run or an earlier one; the boolean
     * result is dropped and only isStarted changes.
     */
    void testIfBeaconDetectionCanStartIfStartOnce() {
        Logger.d(TAG, "update bind if start once");
        if (startHasBeenCalledOnce) {
            boolean scanEnabled = canScan();
            testIfBeaconDetectionCanStart(scanEnabled);
        }
    }

    @Override
    public void updateParameters(RangingManagerBgFgParameter parameter) {
        Logger.d(TAG, "update parameters");
        // Replaced before the re-check so canScan() reads the new flags.
        this.parameter = parameter;
        testIfBeaconDetectionCanStartIfStartOnce();
    }

    @Override
    public void onAppInForeground() {
        // Set before the re-check so canScan() picks the foreground flag.
        isInBackground = false;
        testIfBeaconDetectionCanStartIfStartOnce();
    }

    @Override
    public void onAppInBackground() {
        isInBackground = true;
        testIfBeaconDetectionCanStartIfStartOnce();
    }

    /**
     * Result of the most recent check; false before any check has run.
     */
    boolean isStarted() {
        return isStarted;
    }
}
