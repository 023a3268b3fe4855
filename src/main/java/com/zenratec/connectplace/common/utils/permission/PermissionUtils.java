package com.zenratec.connectplace.common.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Static helpers about permissions
 */
public class PermissionUtils {

    /**
     * @return true if the permission is granted to the application
     */
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
