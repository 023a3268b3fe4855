/*
 * Holds two flags, fixed once by the constructor, that say whether beacon ranging may run while
 * the app is in foreground and while it is in background; callers only read them back.
 */
package com.zenratec.connectplace.beacondetection.parameterupdater;

import android.content.Context;

/**
 * Whether beacons may be ranged while the application is in foreground and in background.
 */
public class RangingManagerBgFgParameter {

    private final boolean scanInForeground;
    private final boolean scanInBackground;

    public RangingManagerBgFgParameter(Context context, boolean scanInForeground, boolean scanInBackground) {
        this.scanInForeground = scanInForeground;
        this.scanInBackground = scanInBackground;
    }

    public boolean isScanInForegroundEnabled() {
        return scanInForeground;
    }

    public boolean isScanInBackgroundEnabled() {
        return scanInBackground;
    }

    @Override
    public String toString() {
        // Prints both flags so the two settings can be checked in logs.
        return "RangingManagerBgFgParameter(scanInForeground=" + scanInForeground + ", scanInBackground=" + scanInBackground + ")";
    }
}
