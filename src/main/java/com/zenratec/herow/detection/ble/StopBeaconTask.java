/*
 * Task with no input or output that stops the running Bluetooth scan.
 */
package com.zenratec.herow.detection.ble;

import com.zenratec.connectplace.beacondetection.scanner.BluetoothScannerManager;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class StopBeaconTask extends TaskNeutral {
    @Override public void execute() {
        BluetoothScannerManager.stopScan();
    }
}
