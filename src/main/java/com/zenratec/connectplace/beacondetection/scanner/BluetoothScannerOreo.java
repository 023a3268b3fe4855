/*
 * Behaves as BluetoothScannerMarshmallow; BluetoothScannerManager pairs it with the caller's
 * filter provider and with either an intent-based or a callback-based start and stop strategy.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import com.zenratec.connectplace.beacondetection.scanner.filter.BluetoothScanFilterProvider;
import com.zenratec.connectplace.common.utils.Logger;

public class BluetoothScannerOreo extends BluetoothScannerMarshmallow {

    protected BluetoothScannerOreo(BluetoothScanFilterProvider bluetoothScanFilterProvider,
                                   BluetoothStartStopScanner bluetoothStartStopScanner) {
        super(bluetoothScanFilterProvider, bluetoothStartStopScanner);
        Logger.v("BEACON_SCAN","BluetoothScannerOreo");
    }
}
