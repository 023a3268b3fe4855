/*
 * Asks the ActiveRegions singleton to turn its current regions into scan filters. This happens on
 * every call, so each scan start reflects the regions active at that moment.
 */
package com.zenratec.connectplace.beacondetection.scanner.filter;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;

import com.zenratec.connectplace.beacondetection.cache.ActiveRegions;
import com.zenratec.connectplace.common.utils.Logger;

import java.util.List;

public class BluetoothScanRegionFilterProvider implements BluetoothScanFilterProvider {

    @TargetApi(21)
    @Override
    public List<ScanFilter> obtainScanFilters() {
        Logger.v("BEACON_SCAN", "BluetoothScanRegionFilterProvider : obtainScanFilters");
        return ActiveRegions.INSTANCE.regionsToScanFilters();
    }
}
