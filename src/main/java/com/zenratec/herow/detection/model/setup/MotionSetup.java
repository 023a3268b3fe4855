/*
 * Holds motion settings per platform plus an update frequency. The no-arg constructor, which Gson
 * uses, defaults to Android enabled, iOS disabled and a frequency of 1000*15 = 15000.
 */
package com.zenratec.herow.detection.model.setup;

public class MotionSetup {

    private boolean androidEnabled;
    private boolean iosEnabled;
    private int updateFrequency;

    public MotionSetup() {
        this(true, false, 1000*15);
    }
    public MotionSetup(boolean androidEnabled, boolean iosEnabled, int updateFrequency) {
        this.androidEnabled = androidEnabled;
        this.iosEnabled = iosEnabled;
        this.updateFrequency = updateFrequency;
    }

    public boolean isAndroidEnabled() {
        return androidEnabled;
    }

    public boolean isIosEnabled() {
        return iosEnabled;
    }

    public int getUpdateFrequency() {
        return updateFrequency;
    }
}
