/*
 * Task that stops the running Bluetooth scan through BluetoothScannerManager.
 */
package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.connectplace.beacondetection.scanner.BluetoothScannerManager;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class StopScanTask extends TaskNeutral {
    @Override
    public void execute() {
        BluetoothScannerManager.stopScan();
    }
}
