package com.zenratec.connectplace.common.utils.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery state from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryUtils {

    /**
     * @return the battery level in percent, or -1 when it is unknown
     */
    public static int getCurrentLevel(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        if (batteryStatus == null) {
            return -1;
        }
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }

    /**
     * @return the {@link ChargingStatus#value()} of the power source the device is plugged to
     */
    public static int getChargingStatus(Context context) {
        Intent batteryStatus = getBatteryStatus(context);
        int plugged = batteryStatus == null ? 0 : batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return ChargingStatus.CHARGING_PLUGGED_AC.value();
            case BatteryManager.BATTERY_PLUGGED_USB:
                return ChargingStatus.CHARGING_PLUGGED_USB.value();
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return ChargingStatus.CHARGING_PLUGGED_WIRELESS.value();
            default:
                return ChargingStatus.NOT_CHARGING.value();
        }
    }

    private static Intent getBatteryStatus(Context context) {
        // A null receiver only reads the last sticky broadcast; nothing is registered.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
