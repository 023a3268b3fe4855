package com.zenratec.connectplace.common.battery;

import android.content.Context;

import com.zenratec.connectplace.common.utils.Logger;

import java.lang.reflect.Method;

/**
 * Reads the device's power profile (the average current drawn by each component, in mA) through
 * the hidden com.android.internal.os.PowerProfile. Where that class can't be used, every value
 * is 0.
 */
public class PowerProfile {

    private static final String TAG = "PowerProfile";
    private static final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

    private Object powerProfile;
    private Method getAveragePower;

    public PowerProfile(Context context) {
        try {
            Class<?> powerProfileClass = Class.forName(POWER_PROFILE_CLASS);
            powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(context);
            getAveragePower = powerProfileClass.getMethod("getAveragePower", String.class);
        } catch (Throwable t) {
            Logger.w(t, TAG, "power profile not available");
            powerProfile = null;
        }
    }

    /**
     * @param key a power profile item, e.g. "bluetooth.controller.rx"
     * @return its average power, or 0 when it is unknown
     */
    public double getAveragePower(String key) {
        if (powerProfile != null) {
            try {
                Object value = getAveragePower.invoke(powerProfile, key);
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
            } catch (Throwable t) {
                Logger.w(t, TAG, "impossible to read the power of %s", key);
            }
        }
        return 0;
    }
}
