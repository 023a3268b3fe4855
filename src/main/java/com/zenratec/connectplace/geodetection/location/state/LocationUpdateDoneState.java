/*
 * Parcelable State that records, with one immutable flag, whether a location update has finished.
 * It is written as one byte and restored by CREATOR, and it compares and hashes only on that flag.
 * toString prints it in a compact form such as LocationUpdateDoneState=true.
 */
package com.zenratec.connectplace.geodetection.location.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

public class LocationUpdateDoneState implements State {
    public final boolean locationUpdateDone;


    public LocationUpdateDoneState(boolean locationUpdateDone) {
        this.locationUpdateDone = locationUpdateDone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A true value is written as byte 1 and false as byte 0; the order and count must match
        // createFromParcel.
        dest.writeByte(locationUpdateDone ? (byte) 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LocationUpdateDoneState> CREATOR = new Parcelable.Creator<LocationUpdateDoneState>() {
        @Override
        public LocationUpdateDoneState createFromParcel(final Parcel in) {
            // A positive byte means true, so 1 decodes to true and 0 to false.
            return new LocationUpdateDoneState(in.readByte() > 0);
        }

        @Override
        public LocationUpdateDoneState[] newArray(final int size) {
            return new LocationUpdateDoneState[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationUpdateDoneState)) return false;

        LocationUpdateDoneState that = (LocationUpdateDoneState) o;

        return locationUpdateDone == that.locationUpdateDone;
    }

    @Override
    public int hashCode() {
        // Follows equals, so the two possible instances hash to 1 and 0.
        return locationUpdateDone ? 1 : 0;
    }

    @Override
    public String toString() {
        return "LocationUpdateDoneState" +
                "=" + locationUpdateDone;
    }
}
