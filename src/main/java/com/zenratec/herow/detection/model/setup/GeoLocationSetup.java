/*
 * Holds whether location scanning is allowed in the foreground and in the background. The no-arg
 * constructor, which Gson uses when it parses a "geolocation" object, allows both.
 */
package com.zenratec.herow.detection.model.setup;

public class GeoLocationSetup {
    private boolean scanInForeground;
    private boolean scanInBackground;

    public GeoLocationSetup() {
        this(true, true);
    }


    public GeoLocationSetup(boolean scanInForeground, boolean scanInBackground) {
        this.scanInForeground = scanInForeground;
        this.scanInBackground = scanInBackground;
    }

    public boolean canScanInForeground() {
        return scanInForeground;
    }

    public boolean canScanInBackground() {
        return scanInBackground;
    }
}
