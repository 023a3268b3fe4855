/*
 * Task that asks the default Bluetooth adapter to turn on, and does nothing on a device with no
 * adapter.
 */
package com.zenratec.connectplace.beacondetection.task;

import android.bluetooth.BluetoothAdapter;

import com.zenratec.taskmanager.tasks.TaskNeutral;

public class EnableBluetoothTask extends TaskNeutral {

    @Override
    public void execute() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }
}
