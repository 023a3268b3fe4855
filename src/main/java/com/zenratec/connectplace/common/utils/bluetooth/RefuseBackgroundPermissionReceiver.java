package com.zenratec.connectplace.common.utils.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The user refused Bluetooth use in background from the permission notification.
 */
public class RefuseBackgroundPermissionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothManager.getInstance().givePermission(context, false);
    }
}
