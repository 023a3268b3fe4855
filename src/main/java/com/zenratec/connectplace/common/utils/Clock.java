/*
 * Supplies the current wall-clock time, a set of millisecond duration constants, and the default
 * date pattern. Every duration is built from ONE_SECOND_MS, so all of them stay in milliseconds.
 * getUtcOffset reads the current time through getCurrentTime and asks the default time zone for
 * its offset at that instant.
 */
package com.zenratec.connectplace.common.utils;

import java.util.TimeZone;

/**
 * <p>Provides the base methods for getting the current system time, the delta times and provides some useful constants</p>
 * <p>States also the default date format</p>
 */
public class Clock {

    /**
     * Default date format
     */
    public static final String UNIVERSAL_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Five hundred milliseconds.
     */
    public final static long FIVE_HUNDRED_MS = 500;

    public final static long ONE_SECOND_MS = 1000;
    /**
     * Because ONE_SECOND_MS is a long, each product is computed in long arithmetic: 3 * 60 * 1000
     * gives 180000.
     */
    public final static long THREE_MINUTE_MS = 3 * 60 * ONE_SECOND_MS;
    public final static long THIRTY_MINUTES_MS = 30 * 60 * ONE_SECOND_MS;
    public final static long FIFTEEN_MINUTES_MS = 15 * 60 * ONE_SECOND_MS;
    public final static long FIVE_MINUTES_MS = 5 * 60 * ONE_SECOND_MS;
    public final static long SEVEN_MINUTES_MS = 7 * 60 * ONE_SECOND_MS;
    public final static long TEN_MINUTES_MS = 10 * 60 * ONE_SECOND_MS;
    public final static long THIRTY_SECONDS_MS = 30 * ONE_SECOND_MS;
    public final static long TWENTY_SECONDS_MS = 20 * ONE_SECOND_MS;
    public final static long FIFTEEN_SECONDS_MS = 15 * ONE_SECOND_MS;
    public final static long TEN_SECONDS_MS = 10 * ONE_SECOND_MS;
    public final static long FIVE_SECONDS_MS = 5 * ONE_SECOND_MS;

    public final static long SIX_SECONDS_MS = 6 * ONE_SECOND_MS;
    public final static long THREE_SECONDS_MS = 3 * ONE_SECOND_MS;

    public final static long ONE_MINUTE_MS = 60 * ONE_SECOND_MS;
    public final static long ONE_HOUR_MS = 60 * ONE_MINUTE_MS;
    public final static long TWENTY_FOUR_HOUR_MS = 24 * ONE_HOUR_MS;
    /**
     * Same value as TWENTY_FOUR_HOUR_MS: 24 * 60 * 60 * 1000 = 86400000.
     */
    public final static long ONE_DAY_MS = 24 * ONE_HOUR_MS;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Result is in milliseconds and includes any daylight saving in effect now; a zone at UTC+2 in
     * summer returns 7200000.
     */
    public static int getUtcOffset(){
        return  TimeZone.getDefault().getOffset(getCurrentTime());
    }

}
