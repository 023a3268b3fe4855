package com.zenratec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Logs into logcat. The message is the concatenation of the given parts, so callers pass values
 * without building the string themselves: {@code Log.d(TAG, "size ", size)} logs "size 12".
 * Debug logs are printed only once {@link #init(Context)} found a debuggable application; warnings
 * and errors are always printed.
 */
public final class Log {

    private static boolean isDebuggable = false;

    private Log() {
    }

    /**
     * Reads the debuggable flag from the application manifest.
     *
     * @param context a valid context
     */
    public static void init(Context context) {
        isDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Concatenates the parts; a null part is written "null".
     */
    private static String concat(Object... msg) {
        if (msg == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (Object part : msg) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static void d(String tag, Object... msg) {
        if (isDebuggable) {
            android.util.Log.d(tag, concat(msg));
        }
    }

    public static void d(String tag, Throwable throwable, Object... msg) {
        if (isDebuggable) {
            android.util.Log.d(tag, concat(msg), throwable);
        }
    }

    public static void w(String tag, String msg, Throwable throwable) {
        android.util.Log.w(tag, msg, throwable);
    }

    public static void e(String tag, Object... msg) {
        android.util.Log.e(tag, concat(msg));
    }

    public static void e(String tag, Throwable throwable, Object... msg) {
        android.util.Log.e(tag, concat(msg), throwable);
    }

    /**
     * Declared so that {@code Log.e(TAG, "message", exception)} keeps the stack trace instead of
     * binding to {@link #e(String, Object...)}.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        android.util.Log.e(tag, msg, throwable);
    }
}
