/*
 * Launcher that starts the Bluetooth scan with the task manager's application context, and stops
 * it on stop().
 */
package com.zenratec.connectplace.beacondetection.task;

import com.zenratec.connectplace.beacondetection.scanner.BluetoothScannerManager;
import com.zenratec.taskmanager.launcher.Launcher;
import com.zenratec.taskmanager.tasks.TaskManager;

public class ScanLauncher implements Launcher {

    @Override
    public void start() {
        // Stopping first means that a start while a scan is running restarts it.
        BluetoothScannerManager.stopScan();
        BluetoothScannerManager.startScan(TaskManager.INSTANCE.applicationContext());
    }

    @Override
    public void stop() {
        BluetoothScannerManager.stopScan();

    }
}
