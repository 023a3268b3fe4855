/*
 * Static entry point for BLE scanning. The first startScan builds scanners for the running Android
 * version; each call then starts the foreground or background scanner depending on whether the
 * application is in the foreground. On Oreo and later the background scanner is a separate
 * instance that starts and stops through an intent-based strategy, while the foreground one uses
 * callbacks. On older versions both fields hold the same scanner. The scanning state is published
 * to StateManager as BluetoothScanningState and read back from there, and all three public methods
 * synchronize on scannerInitialized.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.content.Context;

import com.zenratec.connectplace.beacondetection.scanner.filter.BluetoothScanEmptyFilterProvider;
import com.zenratec.connectplace.beacondetection.scanner.filter.BluetoothScanFilterProvider;
import com.zenratec.connectplace.beacondetection.scanner.filter.BluetoothScanRegionFilterProvider;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tools.ToolsKt;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Selects the bluetooth scanner matching the Android version and starts / stops
 * the scan with the foreground or background scanner according to the application state.
 */
public final class BluetoothScannerManager {

    private static final String TAG = "BluetoothScannerManager";
    private static final AtomicBoolean scannerInitialized = new AtomicBoolean(false);

    private static BluetoothScanner foregroundBluetoothScanner = null;
    private static BluetoothScanner backgroundBluetoothScanner = null;

    /**
     * Version checks run newest first, so the first match wins. Only the Oreo branch uses the
     * given filter provider and intent flag; older branches get an empty filter provider and
     * callbacks.
     */
    private static BluetoothScanner obtainBluetoothScanner(BluetoothScanFilterProvider bluetoothScanFilterProvider, boolean intent) {

        if (AndroidVersions.atLeastOreo) {
            BluetoothStartStopScanner bluetoothStartStopScanner = intent ? new BluetoothStartStopScannerIntent() : new BluetoothStartStopScannerCallback();
            return new BluetoothScannerOreo(bluetoothScanFilterProvider, bluetoothStartStopScanner);
        } else if (AndroidVersions.atLeastMarshmallow) {
            return new BluetoothScannerMarshmallow(new BluetoothScanEmptyFilterProvider(), new BluetoothStartStopScannerCallback());
        } else if (AndroidVersions.atLeastLollipop) {
            return new BluetoothScannerLollipop(new BluetoothScanEmptyFilterProvider(), new BluetoothStartStopScannerCallback());
        } else if (AndroidVersions.atLeastJellyBeanMr2) {
            return new BluetoothScannerJellyBean();
        } else {
            return new BluetoothScannerDummy();
        }
    }

    private static boolean intentAvailable() {
        return AndroidVersions.atLeastOreo;
    }

    public static void startScan(Context context) {

        Logger.v(TAG, "-<>- START SCAN -<>-");

        synchronized (BluetoothScannerManager.scannerInitialized) {
            // getAndSet lets initialization run only on the first start; the flag is never
            // cleared, so the scanners are created only once.
            if (!scannerInitialized.getAndSet(true)) {
                Logger.v(TAG, "-<>- Initialization-<>-");

                BluetoothScanFilterProvider bluetoothScanFilterProvider = new BluetoothScanRegionFilterProvider();

                foregroundBluetoothScanner = obtainBluetoothScanner(bluetoothScanFilterProvider, false);
                if (intentAvailable()) {
                    backgroundBluetoothScanner = obtainBluetoothScanner(bluetoothScanFilterProvider, true);
                } else {
                    backgroundBluetoothScanner = foregroundBluetoothScanner;
                }
            }

            Logger.v(TAG, "-<>- Scanning start-<>-");
            // The true state is pushed before the scanner starts, whatever its startScan returns.
            StateManager.INSTANCE.pushState(new BluetoothScanningState(true));

            if (ToolsKt.getApplicationOnForeground()) {
                foregroundBluetoothScanner.startScan(context, false);
            } else {
                backgroundBluetoothScanner.startScan(context, true);
            }
        }
    }

    public static void stopScan() {
        Logger.v(TAG, "-<>- STOP SCAN -<>-");

        synchronized (BluetoothScannerManager.scannerInitialized) {
            // Before the first startScan the scanners are still null, so nothing is done.
            if (scannerInitialized.get()) {
                // The non-short-circuit | stops both scanners even when the first returns true.
                // When both fields hold one instance, the second call returns false because the
                // first already cleared its flag. The false state is pushed only if at least one
                // scan actually stopped.
                if (foregroundBluetoothScanner.stopScan() | backgroundBluetoothScanner.stopScan()) {

                    StateManager.INSTANCE.pushState(new BluetoothScanningState(false));
                    Logger.v(TAG, "-<>- Scanning stop-<>-");

                } else {
                    Logger.v(TAG, "-<>- Scanning not stop-<>-");
                }
            }
        }
    }

    public static boolean scanning() {
        synchronized (BluetoothScannerManager.scannerInitialized) {
            // Reads the published state rather than any scanner's own flag.
            return StateManager.INSTANCE.obtainState(new BluetoothScanningState(false))
                    .scanning;
        }
    }
}
