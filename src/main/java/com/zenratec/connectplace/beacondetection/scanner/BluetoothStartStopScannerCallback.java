/*
 * Runs a Bluetooth LE scan that reports through an in-process ScanCallback. Every single result,
 * batch or failure is turned into a BluetoothScanResultsState and pushed to the shared
 * StateManager. startScan and stopScan both hand the platform the one callback instance held by
 * this object, so a scan can only be stopped through the same instance that started it.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResultsState;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.states.StateManager;

import java.util.List;

public class BluetoothStartStopScannerCallback implements BluetoothStartStopScanner {

    /**
     * The platform identifies a running scan by this callback object, which is why it is a single
     * final instance shared by start and stop.
     */
    private final InternalScanCallback internalScanCallback = new InternalScanCallback();

    @TargetApi(21)
    public void startScan(Context context, BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings) {
        Logger.v("BEACON_SCAN", "BluetoothStartStopScannerCallback : startScan");
        scanner.startScan(filters, settings, internalScanCallback);
    }

    @TargetApi(21)
    public void stopScan(BluetoothLeScanner scanner) {
        Logger.v("BEACON_SCAN", "BluetoothStartStopScannerCallback : stopScan");
        scanner.stopScan(internalScanCallback);
    }

    @TargetApi(21)
    class InternalScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Logger.v("BEACON_SCAN", "BluetoothStartStopScannerCallback : onScanResult : callbackType=" + callbackType + " result=" + result);
            // Each single result becomes a state holding one entry with error 0.
            StateManager.INSTANCE.pushState(new BluetoothScanResultsState(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.v("BEACON_SCAN", "BluetoothStartStopScannerCallback : onScanFailed : errorCode=" + errorCode);
            // A failure becomes a state with an empty result list and the platform error code set.
            StateManager.INSTANCE.pushState(new BluetoothScanResultsState(errorCode));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Logger.v("BEACON_SCAN", "BluetoothStartStopScannerCallback : onBatchScanResults : results=" + results);
            // A batch becomes one state holding every result in the order the list gives them.
            StateManager.INSTANCE.pushState(new BluetoothScanResultsState(results));
        }
    }
}
