/*
 * Builds scan filters from the beacon parsers registered with the BeaconDetectionManager
 * singleton. The parsers are read again and a new ScanFilterUtils is created on every call, so
 * later changes to the parsers are picked up at the next scan start.
 */
package com.zenratec.connectplace.beacondetection.scanner.filter;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanFilter;

import com.zenratec.connectplace.beacondetection.BeaconDetectionManager;
import com.zenratec.connectplace.beacondetection.utils.ScanFilterUtils;
import com.zenratec.connectplace.common.utils.Logger;

import java.util.List;

public class BluetoothScanFilterTypeProvider implements BluetoothScanFilterProvider {

    @TargetApi(21)
    @Override
    public List<ScanFilter> obtainScanFilters() {
        Logger.v("BEACON_SCAN", "BluetoothScanFilterTypeProvider : obtainScanFilters");
        return new ScanFilterUtils().createScanFiltersForBeaconParsers(BeaconDetectionManager.getInstance().getBeaconParsers());
    }
}
