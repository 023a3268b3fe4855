/*
 * Holds the running summary of one motion analysis period: the last state, the last known location
 * and its time, coordinate sums with a location count, and start and end timestamps.
 * updateLocation adds each fix to the sums, and the mean getters divide the sums by the count.
 * setLastLocation and setEndTs refresh the latest values. The state is kept as an enum name string
 * and converted on each access.
 */
package com.zenratec.herow.analytics.sqlite.model;

import android.location.Location;

import com.zenratec.herow.analytics.sqlite.MotionAnalysisState;

public class MotionAnalysisLog {
    private String lastState;
    private double lastLat;
    private double lastLng;
    private double lastAlt;
    private long lastTimestamp = -1;
    /**
     * These hold running sums of each coordinate, not averages. Dividing them by nbLocation gives
     * the mean.
     */
    private double meanLat;
    private double meanLng;
    private double meanAlt;
    private int nbLocation;
    private long startTs;
    private long endTs;

    public MotionAnalysisLog(String lastState,
                             double lastLat,
                             double lastLng,
                             double lastAlt,
                             long lastTimestamp,
                             double meanLat,
                             double meanLng,
                             double meanAlt,
                             int nbLocation,
                             long startTs,
                             long endTs) {
        this.lastState = lastState;
        this.lastLat = lastLat;
        this.lastLng = lastLng;
        this.lastAlt = lastAlt;
        this.lastTimestamp = lastTimestamp;
        this.meanLat = meanLat;
        this.meanLng = meanLng;
        this.meanAlt = meanAlt;
        this.nbLocation = nbLocation;
        this.startTs = startTs;
        this.endTs = endTs;
    }

    public MotionAnalysisState getLastState() {
        // Enum.valueOf throws IllegalArgumentException when the stored string matches no
        // MotionAnalysisState name, and NullPointerException when the string is null.
        return MotionAnalysisState.valueOf(lastState);
    }

    public void setLastState(MotionAnalysisState lastState) {
        this.lastState = lastState.name();
    }

    public long getStartTs() {
        return startTs;
    }

    public long getEndTs() {
        return endTs;
    }

    public double getMeanLat() {
        return meanLat;
    }

    public double getMeanLng() {
        return meanLng;
    }

    public double getMeanAlt() {
        return meanAlt;
    }

    public int getNbLocation() {
        return nbLocation;
    }

    /**
     * Adds the fix to the sums and the count without touching the last location, which
     * setLastLocation handles separately.
     */
    public void updateLocation(Location location) {
        nbLocation++;
        meanLat += location.getLatitude();
        meanLng += location.getLongitude();
        meanAlt += location.getAltitude();
    }

    /**
     * Example: fixes at latitude 48.0 and 48.2 give a sum of 96.2 and a count of 2, so the mean
     * latitude is 48.1. With a count of 0, the division yields NaN or infinity rather than
     * throwing.
     */
    public Location getMeanLocation() {
        Location meanLocation = new Location("meanLocation");
        meanLocation.setLatitude(meanLat / nbLocation);
        meanLocation.setLongitude(meanLng / nbLocation);
        meanLocation.setAltitude(meanAlt / nbLocation);
        return meanLocation;
    }

    public Location getLastLocation() {
        // Rebuilds a Location from the stored coordinates only. Its time is not set, so use
        // getLastTimestamp for that.
        Location lastLocation = new Location("lastLocation");
        lastLocation.setLatitude(lastLat);
        lastLocation.setLongitude(lastLng);
        lastLocation.setAltitude(lastAlt);
        return lastLocation;
    }

    public double getLastLat() {
        return lastLat;
    }

    public double getLastLng() {
        return lastLng;
    }

    public double getLastAlt() {
        return lastAlt;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLat = lastLocation.getLatitude();
        this.lastLng = lastLocation.getLongitude();
        this.lastAlt = lastLocation.getAltitude();
        lastTimestamp = lastLocation.getTime();
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public MotionAnalysisLocation getMeanLocationLog() {
        return new MotionAnalysisLocation(meanLat / nbLocation, meanLng / nbLocation, meanAlt / nbLocation);
    }

    public void setEndTs(long endTs) {
        this.endTs = endTs;
    }

    /**
     * Depends on setEndTs being kept current. For example, a start of 1000 and an end of 61000
     * give 60000.
     */
    public long getTimeSinceLogOpening() {
        return endTs - startTs;
    }

    @Override
    public String toString() {
        return "MotionAnalysisLog [ lastState='" + lastState + '\'' +
                ", meanLat=" + meanLat +
                ", meanLng=" + meanLng +
                ", meanAlt=" + meanAlt +
                ", nbLocation=" + nbLocation +
                ", startTs=" + startTs +
                ", endTs=" + endTs +
                " ]";
    }
}
