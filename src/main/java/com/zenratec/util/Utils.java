package com.zenratec.util;

import android.content.Context;
import android.provider.Settings;

public final class Utils {

    private Utils() {
    }

    /**
     * The device id is Settings.Secure.ANDROID_ID; it may be null.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
