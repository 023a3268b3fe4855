/*
 * Holds three cache tuning values with built-in defaults: a cache interval of 86400000 (24 * 60 *
 * 60 * 1000), a security distance of 250 and a fetch radius of 60000. A shared instance is created
 * when the class loads, but the public constructor also allows separate copies. Only the interval
 * and the radius have setters.
 */
package com.zenratec.herow.cache;

public class CacheParameters {

    private static final long DEFAULT_CACHE_INTERVAL = 86400000;
    private static final int DEFAULT_SECURITY_DISTANCE = 250;
    private static final int DEFAULT_RADIUS_TO_FETCH_GEOFENCE = 60000;

    private int securityDistance;
    private int radiusToFetchGeofence;
    private long cacheInterval;

    /**
     * Values set through this shared instance are seen by every caller that reads instance.
     */
    public static final CacheParameters instance;

    static {
        instance = new CacheParameters();
    }

    public CacheParameters() {
        securityDistance = DEFAULT_SECURITY_DISTANCE;
        radiusToFetchGeofence = DEFAULT_RADIUS_TO_FETCH_GEOFENCE;
        cacheInterval = DEFAULT_CACHE_INTERVAL;
    }

    public long getCacheInterval() {
        return cacheInterval;
    }

    public void setCacheInterval(long cacheInterval) {
        this.cacheInterval = cacheInterval;
    }

    public int getSecurityDistance() {
        return securityDistance;
    }

    public int getRadiusToFetchGeofence() {
        return radiusToFetchGeofence;
    }

    public void setRadiusToFetchGeofence(int radiusToFetchGeofence) {
        this.radiusToFetchGeofence = radiusToFetchGeofence;
    }
}
