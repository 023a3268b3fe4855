/*
 * Holds the parsed "geodetection" section: the location scanning flags and the geofence settings.
 */
package com.zenratec.herow.detection.model.setup;

public class GeodetectionSdkSetup {
    private GeoLocationSetup geolocation;

    private GeofenceSetup geofence;

    public GeodetectionSdkSetup(GeoLocationSetup geolocation, GeofenceSetup geofence) {
        this.geolocation = geolocation;
        this.geofence = geofence;
    }

    public boolean canScanInForeground() {
        // A missing "geolocation" object turns both scanning flags off, unlike GeoLocationSetup's
        // own default of true.
        if (geolocation == null) return false;
        return geolocation.canScanInForeground();
    }

    public boolean canScanInBackground() {
        if (geolocation == null) return false;
        return geolocation.canScanInBackground();
    }

    public GeofenceSetup getGeofence() {
        return geofence;
    }
}
