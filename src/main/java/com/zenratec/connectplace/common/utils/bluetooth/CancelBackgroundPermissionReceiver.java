package com.zenratec.connectplace.common.utils.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The permission notification was dismissed without an answer, which counts as a refusal: the user
 * is asked only once.
 */
public class CancelBackgroundPermissionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothManager.getInstance().givePermission(context, false);
    }
}
