/*
 * Base of the platform scanners: startScan and stopScan hold the shared checks and the scanning
 * flag, and subclasses supply the real scan in internalStartScan and internalStopScan. Both
 * methods lock one static object, so start and stop calls on every scanner instance run one at a
 * time. startScan returns true when a scan is running, whether it started now or earlier. The flag
 * is set only after internalStartScan succeeds, and stopScan reaches internalStopScan at most once
 * per successful start.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenratec.connectplace.beacondetection.bluetooth.BluetoothCrashResolver;
import com.zenratec.connectplace.common.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test if bluetooth "crash" occur when scanning<br/>
 * Scanners using the callback bluetoothAdapter.LeScanCallback notify the bluetoothCrashResolver <br/>
 *
 * Use {@link #startScan(android.content.Context, boolean)} + {@link #stopScan()} <br/>
 */
public abstract class BluetoothScanner {
    public static final String TAG = "BluetoothScanner";

    /**
     * Static, so it is shared by all scanner instances, including separate foreground and
     * background scanners.
     */
    private static final Object LOCK = new Object();

    /**
     * Scanning state
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * Created on the first scan when startBluetoothCrashResolver is enabled
     */
    private BluetoothCrashResolver bluetoothCrashResolver;

    private final boolean startBluetoothCrashResolver;

    public BluetoothScanner(boolean startBluetoothCrashResolver) {
        this.startBluetoothCrashResolver = startBluetoothCrashResolver;
    }

    /**
     * Notify the bluetoothCrashResolver of scanDevice (leScanCallback)
     *
     * @param device     The device
     */
    protected final void notifyScannedDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback leScanCallback) {
        // Requires an earlier startScan on a scanner built with startBluetoothCrashResolver true;
        // before that the resolver is still null.
        bluetoothCrashResolver.notifyScannedDevice(device, leScanCallback);
    }

    public final boolean scanning() {
        return this.scanning.get();
    }

    public final boolean startScan(Context context, boolean background) {

        synchronized (LOCK) {

            Logger.v("BEACON_SCAN", "-<>- START SCAN -<>-");

            // The resolver is created and started once per instance and is kept across later stops
            // and starts.
            if (startBluetoothCrashResolver) {
                if (bluetoothCrashResolver == null) {
                    bluetoothCrashResolver = new BluetoothCrashResolver(context);
                    bluetoothCrashResolver.start();
                    Logger.v(TAG, "bluetoothCrashResolver started");
                }
            }

            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Logger.v("BEACON_SCAN", "bluetoothAdapter=" + bluetoothAdapter);
            if (bluetoothAdapter == null) {
                Logger.w(TAG, "No bluetooth adapter!");
                // Ends a scan that may have been running before the adapter went away. The lock is
                // reentrant, so calling stopScan while holding it works.
                stopScan();
                return false;
            }

            Logger.v("BEACON_SCAN", "With bluetoothAdapter");

            if (!bluetoothAdapter.isEnabled()) {
                Logger.w(TAG, "Bluetooth is disable!");
                stopScan();
                return false;
            }

            Logger.v("BEACON_SCAN", "Bluetooth enabled : scanning : " + scanning.get());

            // An already running scan counts as success and is not restarted, so this call does
            // not switch the scan to the new background mode.
            if (scanning.get() ) {
                return true;
            }

            // While the resolver is recovering, no scan is started and the caller gets false.
            if (bluetoothCrashResolver != null && bluetoothCrashResolver.isRecoveryInProgress()) {
                Logger.w(TAG, "bluetoothCrashResolver recoveryInProgress");
                return false;
            }

            Logger.v("BEACON_SCAN", "Bluetooth enabled : scanning : " + scanning.get());
            // On failure the flag stays false, so a later stopScan will not call internalStopScan.
            if(internalStartScan(context, background) == false) {
                return false;
            }

            scanning.set(true);

            return true;
        }
    }

    final boolean stopScan() {
        synchronized (LOCK) {
            // getAndSet clears the flag and reports its old value in one step. Only the first stop
            // after a start therefore reaches internalStopScan, and only that call returns true.
            if (scanning.getAndSet(false)) {
                Logger.v(TAG, "Real stopping scan");
                internalStopScan();
                return true;
            }

            Logger.v(TAG, "Not stopping scan");
            return false;
        }
    }

    protected abstract boolean internalStartScan(Context context, boolean background);

    protected abstract void internalStopScan();
}
