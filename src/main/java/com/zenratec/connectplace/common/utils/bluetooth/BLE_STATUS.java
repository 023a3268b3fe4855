package com.zenratec.connectplace.common.utils.bluetooth;

/**
 * Bluetooth state of the device. The constant names are persisted, so they must not change.
 */
public enum BLE_STATUS {
    ENABLED,
    DISABLED,
    NOT_SUPPORTED
}
