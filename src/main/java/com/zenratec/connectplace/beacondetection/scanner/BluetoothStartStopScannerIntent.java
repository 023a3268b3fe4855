/*
 * Runs a Bluetooth LE scan whose results arrive as broadcasts to BluetoothResultReceiver through a
 * PendingIntent, so no live callback object is needed to receive them. startScan keeps the
 * PendingIntent it creates so that stopScan can cancel the same scan.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothResultReceiver;
import com.zenratec.connectplace.common.utils.Logger;

import java.util.List;

public class BluetoothStartStopScannerIntent implements BluetoothStartStopScanner {

    private PendingIntent pendingIntent;

    @TargetApi(26)
    public void startScan(Context context, BluetoothLeScanner scanner, List<ScanFilter> filters, ScanSettings settings) {
        Logger.v("BEACON_SCAN", "BluetoothStartStopScannerIntent : startScan");
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // target, so only the one from the latest start stays valid.
        pendingIntent = PendingIntent.getBroadcast(context, 0x2A, new Intent(context, BluetoothResultReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        scanner.startScan(filters, settings, pendingIntent);
    }

    @TargetApi(26)
    public void stopScan(BluetoothLeScanner scanner) {
        Logger.v("BEACON_SCAN", "BluetoothStartStopScannerIntent : stopScan");
        // Calling stopScan without a prior start, or twice in a row, does nothing, because the
        // stored intent is cleared after the first stop.
        if (pendingIntent != null) {
            scanner.stopScan(pendingIntent);
            pendingIntent = null;
        }
    }
}
