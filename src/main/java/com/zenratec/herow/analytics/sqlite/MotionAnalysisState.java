/*
 * States a motion analysis log records; toString returns the exact constant name.
 */
package com.zenratec.herow.analytics.sqlite;

public enum MotionAnalysisState {
    STATIC,

    DYNAMIC,

    LOCATED,

    UNLOCATED;

    @Override
    public String toString() {
        return this.name();
    }
}
