/*
 * Task with no input or output that starts a Bluetooth scan with the application context.
 */
package com.zenratec.herow.detection.ble;

import com.zenratec.connectplace.beacondetection.scanner.BluetoothScannerManager;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class StartBeaconTask extends TaskNeutral {
    @Override public void execute() {
        BluetoothScannerManager.startScan(applicationContext());
    }
}
