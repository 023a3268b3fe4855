package com.zenratec.connectplace.beacondetection;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

/**
 * A State that records whether no region is being ranged. Two instances with the same flag are
 * equal, so pushing the current value again changes nothing.
 */
public class RegionsEmptyState implements State {

    public final boolean empty;

    public RegionsEmptyState(boolean empty) {
        this.empty = empty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 for true; createFromParcel reads it back.
        dest.writeByte(this.empty ? (byte) 0x01 : (byte) 0x00);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RegionsEmptyState)) {
            return false;
        }
        return this.empty == ((RegionsEmptyState) o).empty;
    }

    @Override
    public int hashCode() {
        return empty ? 1 : 0;
    }

    @Override
    public String toString() {
        return "RegionsEmptyState" + "(" + this.empty + ")";
    }

    public static final Parcelable.Creator<RegionsEmptyState> CREATOR = new Parcelable.Creator<RegionsEmptyState>() {
        @Override
        public RegionsEmptyState createFromParcel(Parcel source) {
            return new RegionsEmptyState(source.readByte() != 0x00);
        }

        @Override
        public RegionsEmptyState[] newArray(int size) {
            return new RegionsEmptyState[size];
        }
    };
}
