/*
 * Holds the geofence settings parsed from the "geofence" object, with no-arg constructor defaults
 * for absent keys: refresh interval, distance trigger, maximum count, and a position report
 * interval inside the nested AndroidSetup. GeodetectionSdkUpdater copies every value except
 * maxNumber into GeoDetectionParameter.
 */
package com.zenratec.herow.detection.model.setup;

public class GeofenceSetup {
    /**
     * 1000 * 60 * 60 = 3,600,000.
     */
    private static final int DEFAULT_REFRESH_INTERVAL = 1000 * 60 * 60;
    private static final int DEFAULT_DISTANCE_TRIGGER = 60000;
    private static final int DEFAULT_MAX_NUMBER = 10;
    private static final int DEFAULT_POSITION_REPORT_INTERVAL = 60;


    /**
     * A non-static inner class, so each instance is tied to an enclosing GeofenceSetup. The no-arg
     * constructor creates one with the default interval.
     */
    public class AndroidSetup {
        private int positionReportInterval;

        public AndroidSetup(int positionReportIntertval) {
            positionReportInterval = positionReportIntertval;
        }


        public int getPositionReportInterval() {
            return positionReportInterval;
        }
    }

    private int maxNumber;
    private int refreshInterval;
    private int distanceTrigger;
    private AndroidSetup android;

    public GeofenceSetup() {
        this.maxNumber = DEFAULT_MAX_NUMBER;
        this.refreshInterval = DEFAULT_REFRESH_INTERVAL;
        this.distanceTrigger = DEFAULT_DISTANCE_TRIGGER;
        this.android = new AndroidSetup(DEFAULT_POSITION_REPORT_INTERVAL);
    }

    public GeofenceSetup(int maxNumber, int refreshInterval, int distanceTrigger, AndroidSetup android) {
        this.maxNumber = maxNumber;
        this.refreshInterval = refreshInterval;
        this.distanceTrigger = distanceTrigger;
        this.android = android;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getDistanceTrigger() {
        return distanceTrigger;
    }

    public int getPositionReportInterval() {
        // A null android object, which the four-argument constructor allows, makes this call
        // throw.
        return android.getPositionReportInterval();
    }
}
