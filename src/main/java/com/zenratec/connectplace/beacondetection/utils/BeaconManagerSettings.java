/*
 * Process-wide singleton holding two pairs of scan timings. Each setter overwrites one value,
 * while scanPeriod and betweenScanPeriod check the foreground flag on every call, so a change of
 * app state takes effect at the next read without any notification.
 */
package com.zenratec.connectplace.beacondetection.utils;

import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.taskmanager.tools.ToolsKt;

/**
 * Scan and between-scan durations, in milliseconds, for the foreground and the background. The
 * readers pick the pair that matches the current application state.
 */
public enum BeaconManagerSettings {
    INSTANCE;

    /**
     * The fields are volatile so a value set on one thread is seen by readers on another; in
     * foreground the defaults give a 1100 ms scan with no pause between scans.
     */
    private volatile long foregroundScanPeriod = 1100;
    private volatile long foregroundBetweenScanPeriod = 0;
    private volatile long backgroundScanPeriod = Clock.TEN_SECONDS_MS;
    private volatile long backgroundBetweenScanPeriod = Clock.FIVE_MINUTES_MS;

    public void setForegroundScanPeriod(long foregroundScanPeriod) {
        this.foregroundScanPeriod = foregroundScanPeriod;
    }

    public void setForegroundBetweenScanPeriod(long foregroundBetweenScanPeriod) {
        this.foregroundBetweenScanPeriod = foregroundBetweenScanPeriod;
    }

    public void setBackgroundScanPeriod(long backgroundScanPeriod) {
        this.backgroundScanPeriod = backgroundScanPeriod;
    }

    public void setBackgroundBetweenScanPeriod(long backgroundBetweenScanPeriod) {
        this.backgroundBetweenScanPeriod = backgroundBetweenScanPeriod;
    }

    /**
     * The two getters read the flag separately, so a pair read across a state change can mix a
     * foreground value with a background one.
     */
    public long scanPeriod() {
        return ToolsKt.getApplicationOnForeground() ? foregroundScanPeriod : backgroundScanPeriod;
    }

    public long betweenScanPeriod() {
        return ToolsKt.getApplicationOnForeground() ? foregroundBetweenScanPeriod : backgroundBetweenScanPeriod;
    }
}
