package com.zenratec.connectplace.common.utils.bluetooth;

/**
 * What the SDK may do with a disabled Bluetooth adapter: turn it on, ask the user once (only in
 * background), or leave it off.
 */
public enum BLUETOOTH_ACTIVATION_STATUS {
    ENABLE,
    ASK_PERMISSION_ONCE,
    STAY_DISABLE
}
