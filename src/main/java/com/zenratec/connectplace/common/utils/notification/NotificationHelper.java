package com.zenratec.connectplace.common.utils.notification;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zenratec.connectplace.common.utils.AndroidVersions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An helper to check whenever the user has disabled or not the notification for the application
 */
public class NotificationHelper {

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * Determines whenever the user has enabled the notification for the application
     *
     * @param context The application context needed to check this option properly
     * @return true if the user has enabled the notification for the application, false otherwise
     */
    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager, notifications are reported as disabled.
        if (null != notificationManager) {
            if (AndroidVersions.atLeastNougat) {
                return notificationManager.areNotificationsEnabled();
            }
            // Android versions >= KitKat we have AppOpsManager
            else if (AndroidVersions.atLeastKitkat) {
                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                final String pkg = context.getApplicationContext().getPackageName();
                final int uid = appInfo.uid;

                try {
                    // checkOpNoThrow and OP_POST_NOTIFICATION are not public API on these
                    // versions, so they are looked up by reflection.
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                    Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                    // OP_POST_NOTIFICATION is a static field, so the object passed to get is
                    // ignored.
                    int value = (Integer) opPostNotificationValue.get(Integer.class);
                    return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException
                        | RuntimeException e) {
                    // If any reflection lookup or call fails, notifications are reported as
                    // enabled.
                    return true;
                }
            }
            // Versions below KitKat are reported as enabled without any check.
            return true;
        }
        return false;
    }
}
