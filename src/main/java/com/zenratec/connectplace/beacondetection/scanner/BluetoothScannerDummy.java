/*
 * Scanner for devices without BLE support: internalStartScan always fails, so scanning never
 * becomes true and internalStopScan is never reached.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.content.Context;

public final class BluetoothScannerDummy extends BluetoothScanner {

    public BluetoothScannerDummy() {
        super(false);
    }

    @Override
    protected boolean internalStartScan(Context context, boolean onBackgroundMode) {
        return false;
    }

    @Override
    protected void internalStopScan() {
        // Do nothing
    }
}
