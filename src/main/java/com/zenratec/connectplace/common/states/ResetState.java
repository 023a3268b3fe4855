package com.zenratec.connectplace.common.states;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

/**
 * Event state pushed when the SDK is reset. It has no fields, so parceling writes and reads
 * nothing. Never equal, not even to itself, so every push is seen as a new event.
 */
public class ResetState implements State {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<ResetState> CREATOR = new Parcelable.Creator<ResetState>() {
        @Override
        public ResetState createFromParcel(Parcel in) {
            return new ResetState();
        }

        @Override
        public ResetState[] newArray(int size) {
            return new ResetState[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        return false;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public String toString() {
        return "ResetState";
    }
}
