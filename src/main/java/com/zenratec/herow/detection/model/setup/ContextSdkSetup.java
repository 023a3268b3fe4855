package com.zenratec.herow.detection.model.setup;

/**
 * Every getter reads through motion, so motion must be non-null.
 */
public class ContextSdkSetup {

    private MotionSetup motion;

    public ContextSdkSetup(MotionSetup motion) {
        this.motion = motion;
    }

    public boolean isAndroidEnabled() {
        return motion.isAndroidEnabled();
    }

    public int getUpdateFrequency() {
        return motion.getUpdateFrequency();
    }

}
