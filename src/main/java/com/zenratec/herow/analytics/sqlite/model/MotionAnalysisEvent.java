/*
 * Carries one input to the motion analysis: its kind, a timestamp and one payload, chosen by the
 * constructor used. The payload is an on/off flag, a location, a list of places or a motion
 * context. Fields a constructor does not set keep their defaults of false or null. isLocationEvent
 * is derived from the kind alone.
 */
package com.zenratec.herow.analytics.sqlite.model;

import android.location.Location;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.provider.context.model.motion.MotionContext;

import java.util.Date;
import java.util.List;

public class MotionAnalysisEvent {

    /**
     * Set per constructor. Flag and place events use Clock's current time, location events use the
     * fix time, and motion events use the context's starting date. The value can therefore lie
     * before the moment the event object is created.
     */
    private long timestamp;
    private MotionAnalysisEventType motionAnalysisEventType;
    private boolean isOn;
    private boolean isLocationEvent;
    private Location location;
    private List<Place> places;
    private MotionContext motionContext;

    public MotionAnalysisEvent(MotionAnalysisEventType motionAnalysisEventType,
                               boolean isOn) {
        this.motionAnalysisEventType = motionAnalysisEventType;
        this.isOn = isOn;
        this.timestamp = Clock.getCurrentTime();
        // Depends only on the kind passed in, not on which constructor or payload was used.
        this.isLocationEvent = motionAnalysisEventType == MotionAnalysisEventType.LOCATION_UPDATE;
    }

    public MotionAnalysisEvent(MotionAnalysisEventType motionAnalysisEventType,
                               Location location) {
        this.motionAnalysisEventType = motionAnalysisEventType;
        this.location = location;
        // A null location throws NullPointerException here, because it is dereferenced for its
        // time.
        this.timestamp = location.getTime();
        this.isLocationEvent = motionAnalysisEventType == MotionAnalysisEventType.LOCATION_UPDATE;
    }

    public MotionAnalysisEvent(MotionAnalysisEventType motionAnalysisEventType,
                               List<Place> places) {
        this.motionAnalysisEventType = motionAnalysisEventType;
        this.places = places;
        this.timestamp = Clock.getCurrentTime();
        this.isLocationEvent = motionAnalysisEventType == MotionAnalysisEventType.LOCATION_UPDATE;
    }

    public MotionAnalysisEvent(MotionAnalysisEventType motionAnalysisEventType,
                               MotionContext motionContext) {
        this.motionAnalysisEventType = motionAnalysisEventType;
        this.motionContext = motionContext;
        // A null motion context throws here, for the same reason.
        this.timestamp = motionContext.getStartingDate();
        this.isLocationEvent = motionAnalysisEventType == MotionAnalysisEventType.LOCATION_UPDATE;
    }

    public MotionAnalysisEventType getEvent() {
        return motionAnalysisEventType;
    }

    public boolean isOn() {
        return isOn;
    }

    public MotionContext getMotionContext() {
        return motionContext;
    }

    public Location getLocation() {
        return location;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public boolean isLocationEvent() {
        return isLocationEvent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints the timestamp both raw and as a Date for readable logs.
        return "MotionAnalysisEvent [ timestamp=" + timestamp + "(" + new Date(timestamp) + ")" +
                ", motionAnalysisEventType=" + motionAnalysisEventType +
                ", isOn=" + isOn +
                ", isLocationEvent=" + isLocationEvent +
                ", location=" + location +
                ", places=" + places +
                ", motionContext=" + motionContext +
                " ]";
    }
}
