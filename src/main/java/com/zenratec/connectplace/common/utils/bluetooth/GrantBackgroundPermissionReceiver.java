package com.zenratec.connectplace.common.utils.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The user granted Bluetooth use in background from the permission notification.
 */
public class GrantBackgroundPermissionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothManager.getInstance().givePermission(context, true);
    }
}
