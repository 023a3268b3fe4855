/*
 * Single boolean State that FuseLocationsManager pushes after each fuse update, true while the
 * fuse is tripped. It is parcelled as one byte.
 */
package com.zenratec.connectplace.geodetection.fuse;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

/**
 * This class represents the fuse state.
 */
public class FuseState implements State {

    public final boolean fuseTriggered;

    public FuseState(boolean fuseTriggered) {
        this.fuseTriggered = fuseTriggered;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // True is written as 1 and false as 0. createFromParcel treats any positive byte as true.
        parcel.writeByte((byte) (fuseTriggered ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FuseState)) return false;
        FuseState fuseState = (FuseState) o;
        return this.fuseTriggered == fuseState.fuseTriggered;
    }

    @Override
    public int hashCode() {
        // Hash matches equals: 1 for tripped, 0 otherwise.
        return fuseTriggered ? 1 : 0;
    }

    @Override
    public String toString() {
        return "FuseState" + "=" + fuseTriggered;
    }

    public static final Parcelable.Creator<FuseState> CREATOR =
            new Parcelable.Creator<FuseState>() {

                @Override
                public FuseState createFromParcel(Parcel parcel) {
                    return new FuseState(parcel.readByte() > 0);
                }

                @Override
                public FuseState[] newArray(int size) {
                    return new FuseState[size];
                }
            };
}
