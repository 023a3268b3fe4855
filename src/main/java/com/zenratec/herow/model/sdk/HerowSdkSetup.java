/*
 * Holds setup values (name, default language, modification and reference dates, scheduling and
 * cache intervals, a debug flag) that are fixed at construction and exposed only through getters.
 * getNextSchedulingTime turns the scheduling interval into an absolute time counted from now.
 */
package com.zenratec.herow.model.sdk;

import com.zenratec.connectplace.common.utils.Logger;

import java.util.Date;

/**
 * Not synchronized class that regroup many HEROW parameters configuration.
 */
public class HerowSdkSetup {

    /**
     * 2 * 60 * 1000 = 120000 milliseconds; only the no-argument constructor uses it, since the
     * other constructors take an explicit interval.
     */
    private final long DEFAULT_SCHEDULING_INTERVAL = 2 * 60 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86400000 milliseconds, one day; every constructor ends up with this
     * cache interval.
     */
    private final long DEFAULT_CACHE_INTERVAL = 24 * 60 * 60 * 1000;
    private static final String TAG = "HerowSdkSetup";

    private String name;
    private String defaultLang;
    private Date modifiedDate;
    private Date referenceDate;
    private long schedulingInterval;
    private long cacheInterval;
    private boolean debug;

    public HerowSdkSetup() {
        // Dates start at the epoch rather than null, while name and defaultLang stay null.
        modifiedDate = new Date(0);
        referenceDate = new Date(0);
        schedulingInterval = DEFAULT_SCHEDULING_INTERVAL;
        cacheInterval = DEFAULT_CACHE_INTERVAL;
        debug = false;
    }

    /**
     * This constructor sets the listed fields. cacheInterval takes its default value.
     */
    public HerowSdkSetup(String name, String defaultLang, boolean debug, Date modifiedDate, long schedulingInterval, Date referenceDate) {
        this.name = name;
        this.defaultLang = defaultLang;
        this.debug = debug;
        this.cacheInterval = DEFAULT_CACHE_INTERVAL;
        this.modifiedDate = modifiedDate;
        this.schedulingInterval = schedulingInterval;
        this.referenceDate = referenceDate;
    }

    public HerowSdkSetup(String name, String defaultLang, boolean debug, Date modifiedDate, long schedulingInterval) {
        // Delegates with the reference date set to the epoch.
        this(name, defaultLang, debug, modifiedDate, schedulingInterval, new Date(0));
    }

    public long getSchedulingInterval() {
        return schedulingInterval;
    }

    public long getCacheInterval() {
        return cacheInterval;
    }

    public String getName() {
        return name;
    }

    public long getNextSchedulingTime() {
        // With the default interval this is now plus 120000 milliseconds.
        long nextSchedulingTime = System.currentTimeMillis() + schedulingInterval;
        Date nextDate = new Date(nextSchedulingTime);
        // Logging is wrapped so that an AssertionError raised while logging is logged instead of
        // propagating, and the computed time is still returned.
        try {
            Logger.d(TAG, "nextSchedulingTime: " + nextDate);
        } catch (AssertionError e) {
            Logger.d(TAG, "ex:" + e);
        }
        return nextSchedulingTime;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public boolean isDebug() {
        return debug;
    }

    public Date getReferenceDate() {
        return referenceDate;
    }
}
