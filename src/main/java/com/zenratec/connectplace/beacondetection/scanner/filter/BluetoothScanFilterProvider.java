/*
 * Source of the Bluetooth LE scan filters that are passed in when a scan starts.
 */
package com.zenratec.connectplace.beacondetection.scanner.filter;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;

import java.util.List;

public interface BluetoothScanFilterProvider {

    @TargetApi(21)
    List<ScanFilter> obtainScanFilters();
}
