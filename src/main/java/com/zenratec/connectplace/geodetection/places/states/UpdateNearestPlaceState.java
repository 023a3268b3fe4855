/*
 * Data-free marker state used with the task manager; parceling is an empty write followed by a
 * fresh instance from CREATOR, and every instance reports the same hash code and the same name.
 */
package com.zenratec.connectplace.geodetection.places.states;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

public class UpdateNearestPlaceState implements State {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing because the class holds no fields; createFromParcel below reads nothing to
     * match.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<UpdateNearestPlaceState> CREATOR = new Parcelable.Creator<UpdateNearestPlaceState>() {
        @Override
        public UpdateNearestPlaceState createFromParcel(Parcel in) {
            return new UpdateNearestPlaceState();
        }

        @Override
        public UpdateNearestPlaceState[] newArray(int size) {
            return new UpdateNearestPlaceState[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public int hashCode() {
        return 73;
    }

    @Override
    public String toString() {
        return "UpdateNearestPlaceState";
    }
}
