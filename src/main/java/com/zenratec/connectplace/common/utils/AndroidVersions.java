/*
 * Holds Android API level numbers and checks against the running device's SDK level. The boolean
 * flags are computed once, when the class loads, from Build.VERSION.SDK_INT, so later reads cost
 * nothing. isBetween reads SDK_INT again on every call.
 */
package com.zenratec.connectplace.common.utils;

import android.os.Build;

/**
 * {@hide}
 */
public class AndroidVersions {

    public static final int FROYO   = 8;
    public static final int KITKAT  = 19;
    public static final int NOUGAT  = 25;
    public static final int OREO    = 26;
    public static final int PIE     = 28;
    public static final int TEN     = 29;

    /**
     * Both bounds are inclusive: isBetween(OREO, PIE) is true on API 26, 27 and 28, and false on
     * 25 or 29.
     */
    public static boolean isBetween(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }


    /**
     * These flags compare against the platform's own Build.VERSION_CODES, not against the int
     * constants above.
     */
    public static final boolean atLeastJellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean atLeastJellyBeanMr2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean atLeastKitkat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean atLeastKitkatWatch = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    public static final boolean atLeastLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean atLeastMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean atLeastNougat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean atLeastOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean atLeastTen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
}
