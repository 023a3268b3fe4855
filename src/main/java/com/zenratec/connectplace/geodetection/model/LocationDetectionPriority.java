package com.zenratec.connectplace.geodetection.model;

/**
 * All the location priority available
 */
public enum LocationDetectionPriority {

    /**
     * Each constant carries a fixed numeric code in priority. Reordering the constants leaves the
     * codes unchanged.
     */
    PRIORITY_BALANCED_POWER_ACCURACY(102),
    /**
     * Get the most accurate position available, which can have really
     * significant impacts on battery
     */
    PRIORITY_HIGH_ACCURACY(100),
    /**
     * Get the location base on triangulation of mobile/cell from the nearby mobile phone
     * Be aware, the precision can be really undermine
     */
    PRIORITY_LOW_POWER(104),
    /***
     * Get the location without any request, base on requests from other applications
     * Just wait and receive location when another application on the phone
     * get the location form any locations providers.
     */
    PRIORITY_NO_POWER(105);

    /**
     * Numeric code for this priority, set per constant and never derived from ordinal.
     */
    public final int priority;

    LocationDetectionPriority(int priority) {
        this.priority = priority;
    }
}
