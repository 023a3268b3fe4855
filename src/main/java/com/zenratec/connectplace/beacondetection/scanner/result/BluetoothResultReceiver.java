/*
 * Receives scan broadcasts sent through the PendingIntent and turns each one into a
 * BluetoothScanResultsState pushed to the StateManager. This mirrors what the callback-based
 * scanner does with its callback events.
 */
package com.zenratec.connectplace.beacondetection.scanner.result;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.states.StateManager;

public class BluetoothResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v("BEACON_SCAN", "BluetoothResultReceiver : intent=" + intent);
        if (intent != null) {
            // A result list takes precedence over an error code. An intent carrying neither extra,
            // or a null intent, pushes nothing.
            if (intent.hasExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)) {
                Logger.v("BEACON_SCAN", "BluetoothResultReceiver : EXTRA_LIST_SCAN_RESULT=" + intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT));
                StateManager.INSTANCE.pushState(new BluetoothScanResultsState(intent.<ScanResult>getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)));
            } else if (intent.hasExtra(BluetoothLeScanner.EXTRA_ERROR_CODE)) {
                Logger.v("BEACON_SCAN", "BluetoothResultReceiver : EXTRA_ERROR_CODE=" + intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0));
                // The default 0 applies only if the extra cannot be read as an int; 0 is also the
                // error value of a state built from results.
                StateManager.INSTANCE.pushState(new BluetoothScanResultsState(intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0)));
            }
        }
    }
}
