/*
 * Adds a runtime check of ACCESS_COARSE_LOCATION and asks for a callback on every matching
 * advertisement. When the permission is missing, scanAuthorized returns false, internalStartScan
 * stops there and the scan stays off. Both overrides are final, so BluetoothScannerOreo inherits
 * them unchanged.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.Manifest;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenratec.connectplace.beacondetection.scanner.filter.BluetoothScanFilterProvider;
import com.zenratec.connectplace.common.utils.Logger;

public class BluetoothScannerMarshmallow extends BluetoothScannerLollipop {

    protected BluetoothScannerMarshmallow(BluetoothScanFilterProvider bluetoothScanFilterProvider,
                                          BluetoothStartStopScanner bluetoothStartStopScanner) {
        super(bluetoothScanFilterProvider, bluetoothStartStopScanner);
        Logger.v("BEACON_SCAN","BluetoothScannerMarshmallow");
    }

    @Override
    protected final boolean scanAuthorized(Context context) {
        Logger.v("BEACON_SCAN","BluetoothScannerMarshmallow : scanAuthorized=" + (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected final void additionalSettings(ScanSettings.Builder builder) {
        Logger.v("BEACON_SCAN", "BluetoothScannerMarshmallow : additionalSettings : CALLBACK_TYPE_ALL_MATCHES");
        builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }
}
