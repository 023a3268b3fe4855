/*
 * Holds the requested Bluetooth behavior for foreground and background and converts it into
 * BluetoothParameters during the beacon update. Each TYPE maps to one BLUETOOTH_ACTIVATION_STATUS
 * value.
 */
package com.zenratec.herow.detection.model.setup;

import android.content.Context;

import com.zenratec.connectplace.common.utils.bluetooth.BLUETOOTH_ACTIVATION_STATUS;
import com.zenratec.connectplace.common.utils.bluetooth.BluetoothParameters;

public class AndroidBluetoothSetup {

    public static enum TYPE {STAY_DISABLED, ASK_PERMISSION, ACTIVATE}

    private TYPE background;
    private TYPE foreground;

    /**
     * The constructor takes foreground first and background second, the reverse of the field
     * order, so swapping the arguments swaps the two modes.
     */
    public AndroidBluetoothSetup(TYPE foreground, TYPE background) {
        this.background = background;
        this.foreground = foreground;
    }


    public TYPE getBackground() {
        return background;
    }

    public TYPE getForeground() {
        return foreground;
    }

    BluetoothParameters convertToBluetoothParameters(Context context) {
        return new BluetoothParameters(context, convertToBluetoothActivationStatus(foreground), convertToBluetoothActivationStatus(background));
    }

    private BLUETOOTH_ACTIVATION_STATUS convertToBluetoothActivationStatus(TYPE type) {
        switch (type) {
            case STAY_DISABLED:
                return BLUETOOTH_ACTIVATION_STATUS.STAY_DISABLE;
            case ASK_PERMISSION:
                return BLUETOOTH_ACTIVATION_STATUS.ASK_PERMISSION_ONCE;
            case ACTIVATE:
            // ACTIVATE and any other unmatched value fall through to ENABLE. A null type throws
            // NullPointerException at the switch.
            default:
                return BLUETOOTH_ACTIVATION_STATUS.ENABLE;
        }
    }
}
