/*
 * Three-valued on/off state with helpers that convert from a boolean and compare against one;
 * UNKNOWN matches neither true nor false.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

public enum LogState {
    UNKNOWN,
    ENABLED,
    DISABLED;

    public static LogState fromState(boolean enabled) {
        return enabled ? ENABLED : DISABLED;
    }

    public boolean sameState(boolean enabled) {
        switch (this) {
            case ENABLED:
                return enabled;
            case DISABLED:
                return !enabled;
        }
        // Reached only for UNKNOWN, so sameState is false for both inputs.
        return false;
    }

    public boolean enabled() {
        return ENABLED.equals(this);
    }
}
