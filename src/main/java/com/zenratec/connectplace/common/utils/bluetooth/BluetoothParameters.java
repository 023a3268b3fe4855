/*
 * An immutable pair of Bluetooth activation settings, one for foreground and one for background,
 * fixed at construction and read back through the two getters.
 */
package com.zenratec.connectplace.common.utils.bluetooth;

import android.content.Context;

/**
 * The Bluetooth activation setting for foreground and for background. Both default to
 * STAY_DISABLE, and a null setting counts as STAY_DISABLE.
 */
public class BluetoothParameters {

    private final BLUETOOTH_ACTIVATION_STATUS foreground;
    private final BLUETOOTH_ACTIVATION_STATUS background;

    public BluetoothParameters(Context context) {
        this(context, BLUETOOTH_ACTIVATION_STATUS.STAY_DISABLE, BLUETOOTH_ACTIVATION_STATUS.STAY_DISABLE);
    }

    public BluetoothParameters(Context context, BLUETOOTH_ACTIVATION_STATUS foreground, BLUETOOTH_ACTIVATION_STATUS background) {
        // Null is replaced here, so neither getter ever returns null; for example, passing (null,
        // ENABLE) gives foreground STAY_DISABLE and background ENABLE.
        this.foreground = foreground == null ? BLUETOOTH_ACTIVATION_STATUS.STAY_DISABLE : foreground;
        this.background = background == null ? BLUETOOTH_ACTIVATION_STATUS.STAY_DISABLE : background;
    }

    public BLUETOOTH_ACTIVATION_STATUS getForeground() {
        return foreground;
    }

    public BLUETOOTH_ACTIVATION_STATUS getBackground() {
        return background;
    }

    @Override
    public String toString() {
        // Prints the enum constant names, for example "BluetoothParameters [
        // foreground=STAY_DISABLE, background=ENABLE ]".
        return "BluetoothParameters [ foreground=" + foreground + ", background=" + background + " ]";
    }
}
