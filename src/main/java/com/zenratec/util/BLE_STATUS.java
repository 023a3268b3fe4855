package com.zenratec.util;

/**
 * Bluetooth low energy state of the device, see {@link BleUtils#checkBleStatus}.
 */
public enum BLE_STATUS {
    NOT_SUPPORTED,
    DISABLED,
    ENABLED
}
