package com.zenratec.connectplace.geodetection.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

/**
 * Event state pushed when a place has just been exited and the exit needs a new location to be
 * confirmed. It has no fields and is never equal to another instance, so every push fires.
 */
public class ExitNeedConfirmationState implements State {

    public static final Parcelable.Creator<ExitNeedConfirmationState> CREATOR = new Parcelable.Creator<ExitNeedConfirmationState>() {
        @Override
        public ExitNeedConfirmationState createFromParcel(Parcel in) {
            // Nothing is read from the parcel, matching the empty writeToParcel.
            return new ExitNeedConfirmationState();
        }

        @Override
        public ExitNeedConfirmationState[] newArray(int size) {
            return new ExitNeedConfirmationState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public int hashCode() {
        return 79;
    }

    @Override
    public String toString() {
        return "ExitNeedConfirmationState";
    }
}
