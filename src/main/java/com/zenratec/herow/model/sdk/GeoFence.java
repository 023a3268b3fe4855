/*
 * Carries a geofence radius in meters and moves it between Android components as a Parcelable,
 * written as a single int.
 */
package com.zenratec.herow.model.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Geofence part of a technology: {"radius": meters}. Technology reads radius directly.
 */
public class GeoFence implements Parcelable {

    /**
     * The field is package-private. It stays 0 when the object comes from the empty constructor
     * and is never set.
     */
    int radius;

    public GeoFence() {
    }

    /**
     * There is no range check, so a zero or negative radius is stored as given.
     */
    public GeoFence(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public String toString() {
        return "GeoFence [ radius=" + radius + " ]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.radius);
    }

    protected GeoFence(Parcel in) {
        this.radius = in.readInt();
    }

    public static final Parcelable.Creator<GeoFence> CREATOR = new Parcelable.Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel source) {
            return new GeoFence(source);
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };
}
