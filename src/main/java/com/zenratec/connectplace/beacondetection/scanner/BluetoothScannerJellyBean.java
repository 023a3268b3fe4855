/*
 * Scans with the legacy BluetoothAdapter.startLeScan API, using itself as the callback. Each
 * result is pushed to StateManager as a BluetoothScanResultsState and then reported to the crash
 * resolver. The resolver exists by then, because the constructor enables it and startScan creates
 * it before the scan begins.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothScanResultsState;
import com.zenratec.taskmanager.states.StateManager;

public class BluetoothScannerJellyBean extends BluetoothScanner implements BluetoothAdapter.LeScanCallback {

    public BluetoothScannerJellyBean() {
        super(true);
    }

    @Override
    protected boolean internalStartScan(Context context, boolean background) {
        BluetoothAdapter.getDefaultAdapter().startLeScan(this);
        return true;
    }

    @Override
    protected void internalStopScan() {
        // Passes the same callback object that started the scan, so that scan is the one stopped.
        BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        StateManager.INSTANCE.pushState(new BluetoothScanResultsState(device, scanRecord, rssi));
        notifyScannedDevice(device, this);
    }
}
