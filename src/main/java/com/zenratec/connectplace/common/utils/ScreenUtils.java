/*
 * Reports whether any screen is on, and can wake the screen for a fixed time. isScreenOn picks its
 * method by API level through AndroidVersions. turnOnLockScreen takes a timed bright wake lock,
 * but only after PermissionUtils confirms the WAKE_LOCK permission.
 */
package com.zenratec.connectplace.common.utils;

import android.Manifest;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

import com.zenratec.connectplace.common.utils.permission.PermissionUtils;

/**
 * Contains useful methods for the screen
 */
public class ScreenUtils {

    private static final String WAKELOCK_TAG = "com.herow:screen-on";

    /**
     * Check if the screen is on
     *
     * @param context to get the PowerManager
     * @return true if the screen is on
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        // On API 20 and later, any display whose state is not STATE_OFF counts as on, so a display
        // in a doze state also returns true.
        if (AndroidVersions.atLeastKitkatWatch) {
            DisplayManager disposManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (disposManager != null) {
                for (Display display : disposManager.getDisplays()) {
                    if (display.getState() != Display.STATE_OFF) {
                        return true;
                    }
                }
            }
            // Reached when no DisplayManager is available or every display is off.
            return false;
        } else {
            // Older devices only offer PowerManager.isScreenOn; a missing manager yields false.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager != null && powerManager.isScreenOn();
        }
    }

    public static boolean turnOnLockScreen(Context context, long duration) {
        if (PermissionUtils.checkPermission(context, Manifest.permission.WAKE_LOCK)) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on instead of
                // only keeping it on.
                PowerManager.WakeLock wakeLockScreenOn = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        WAKELOCK_TAG);
                // The timed acquire releases the lock by itself after duration milliseconds, so no
                // release call is needed.
                wakeLockScreenOn.acquire(duration);
            }
            // The return value reflects only the permission check, whether or not a PowerManager
            // was obtained.
            return true;
        }
        return false;
    }

}
