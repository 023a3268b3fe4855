/*
 * Extends Place with a position, a radius, a live-event flag, and two distance values that callers
 * set and read back.
 */
package com.zenratec.connectplace.common.content;

import android.location.Location;

/**
 * {@hide}
 **/
public interface PlaceLocation extends Place {

    Location getLocation();

    int getRadius();

    float getDistance();

    void setDistance(float distance);

    float distanceToBorder();

    void setDistanceToBorder(float distanceToBorder);

    boolean isLiveEvent();
}
