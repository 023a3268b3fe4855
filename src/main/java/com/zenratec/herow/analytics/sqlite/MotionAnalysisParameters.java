/*
 * Holds the tuning values for motion analysis: time thresholds, distance thresholds (the field
 * comment gives meters), minimum delays between saved locations, and the longest span allowed for
 * a full log. Values are set only in a constructor and read through getters. No method here
 * changes them after construction.
 */
package com.zenratec.herow.analytics.sqlite;

import com.zenratec.connectplace.common.utils.Clock;

public class MotionAnalysisParameters {
    // elapsed threshold and max distance between static location (in meters)
    private long commonMaxElapseThreshold;
    private long staticMinElapseThreshold;
    private double staticMaxDistanceThreshold;
    private double dynamicMaxDistanceThreshold;

    // min delay between 2 log data to be saved in database
    private long minDelayBetweenLocationsInsideDynamicLog;
    private long minDelayBetweenLocationsInsideStaticLog;

    // max delay between start and end of a full log's day
    private long maxDelayBetweenStartAndEndOfFullLog;

    /**
     * Defaults: the common max elapse is five minutes and the full-log span is one day, both from
     * Clock. The static minimum elapse is 120000, which is two minutes if it is in milliseconds
     * like those Clock constants. The distance thresholds are 100 for static and 600 for dynamic.
     * Both minimum delays are zero.
     */
    public MotionAnalysisParameters() {
        commonMaxElapseThreshold = Clock.FIVE_MINUTES_MS;
        staticMinElapseThreshold = 120000;
        staticMaxDistanceThreshold = 100;
        dynamicMaxDistanceThreshold = 600;
        minDelayBetweenLocationsInsideDynamicLog = 0;
        minDelayBetweenLocationsInsideStaticLog = 0;
        maxDelayBetweenStartAndEndOfFullLog = Clock.ONE_DAY_MS;
    }

    /**
     * Stores each argument exactly as given, with no range or sign check. The parameter order
     * matches the field order and the getter order, so swapped arguments of the same type compile
     * silently.
     */
    public MotionAnalysisParameters(long commonMaxElapseThreshold,
                              long staticMinElapseThreshold,
                              double staticMaxDistanceThreshold,
                              double dynamicMaxDistanceThreshold,
                              long minDelayBetweenLocationsInsideDynamicLog,
                              long minDelayBetweenLocationsInsideStaticLog,
                              long maxDelayBetweenStartAndEndOfFullLog) {
        this.commonMaxElapseThreshold = commonMaxElapseThreshold;
        this.staticMinElapseThreshold = staticMinElapseThreshold;
        this.staticMaxDistanceThreshold = staticMaxDistanceThreshold;
        this.dynamicMaxDistanceThreshold = dynamicMaxDistanceThreshold;
        this.minDelayBetweenLocationsInsideDynamicLog = minDelayBetweenLocationsInsideDynamicLog;
        this.minDelayBetweenLocationsInsideStaticLog = minDelayBetweenLocationsInsideStaticLog;
        this.maxDelayBetweenStartAndEndOfFullLog = maxDelayBetweenStartAndEndOfFullLog;
    }

    public long getCommonMaxElapseThreshold() {
        return commonMaxElapseThreshold;
    }

    public long getStaticMinElapseThreshold() {
        return staticMinElapseThreshold;
    }

    public double getStaticMaxDistanceThreshold() {
        return staticMaxDistanceThreshold;
    }

    public double getDynamicMaxDistanceThreshold() {
        return dynamicMaxDistanceThreshold;
    }

    public long getMinDelayBetweenLocationsInsideDynamicLog() {
        return minDelayBetweenLocationsInsideDynamicLog;
    }

    public long getMinDelayBetweenLocationsInsideStaticLog() {
        return minDelayBetweenLocationsInsideStaticLog;
    }

    public long getMaxDelayBetweenStartAndEndOfFullLog() {
        return maxDelayBetweenStartAndEndOfFullLog;
    }
}
