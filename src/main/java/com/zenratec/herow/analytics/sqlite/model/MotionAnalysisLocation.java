/*
 * Holds an immutable latitude, longitude and altitude triple. The geographic-location constructor
 * delegates to the plain one, so both paths fill the same final fields, and toString prints all
 * three for logging.
 */
package com.zenratec.herow.analytics.sqlite.model;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;

/**
 * A point of a motion analysis log, serialized as lat, lng and alt.
 */
public class MotionAnalysisLocation {
    private final double lat;
    private final double lng;
    private final double alt;

    public MotionAnalysisLocation(GeographicLocation location) {
        // Reads latitude(), longitude() and altitude() once each, so a null location throws a
        // NullPointerException here.
        this(location.latitude(), location.longitude(), location.altitude());
    }

    public MotionAnalysisLocation(double lat, double lng, double alt) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getAlt() {
        return alt;
    }

    @Override
    public String toString() {
        return "MotionAnalysisLocation [ lat=" + lat + ", lng=" + lng + ", alt=" + alt + " ]";
    }
}
