package com.zenratec.herow.detection.model.setup;

/**
 * Every getter reads through motion, so motion must be non-null.
 */
public class ContextSdkSetup {

    private MotionSetup motion;

    /**
     * Gson uses this constructor, so a missing "motion" keeps MotionSetup's defaults.
     */
    public ContextSdkSetup() {
        this(new MotionSetup());
    }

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
