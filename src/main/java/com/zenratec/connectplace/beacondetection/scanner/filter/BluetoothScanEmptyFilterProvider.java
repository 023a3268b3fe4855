/*
 * Supplies an empty filter list, so a scan started with it applies no filter and reports whatever
 * advertisements the platform returns.
 */
package com.zenratec.connectplace.beacondetection.scanner.filter;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;

import com.zenratec.connectplace.common.utils.Logger;

import java.util.Collections;
import java.util.List;

public class BluetoothScanEmptyFilterProvider implements BluetoothScanFilterProvider {

    @TargetApi(21)
    @Override
    public List<ScanFilter> obtainScanFilters() {
        Logger.v("BEACON_SCAN", "BluetoothScanEmptyFilterProvider : obtainScanFilters");
        return Collections.emptyList();
    }
}
