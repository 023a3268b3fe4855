package com.zenratec.connectplace.common.utils.bluetooth;

/**
 * Told by {@link BluetoothManager} when the Bluetooth status changes.
 */
public interface BleStatusListener {

    void onBleStatusUpdate(BLE_STATUS bleStatus);
}
