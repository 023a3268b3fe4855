/*
 * Contract for starting and stopping a Bluetooth LE scan with given filters and settings, so the
 * way results are delivered can be swapped.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.List;

public interface BluetoothStartStopScanner {
    void startScan(Context context, BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings);

    void stopScan(BluetoothLeScanner scanner);
}
