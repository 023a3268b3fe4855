/*
 * Parcelable State holding a single immutable flag that records whether foreground location is
 * allowed. It is built the same way as its background counterpart: one byte on the wire, and
 * equality and hashing based only on the flag.
 */
package com.zenratec.connectplace.geodetection.location.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

public class ForegroundLocationAllowed implements State {
    public final boolean foregroundLocationAllowed;

    public ForegroundLocationAllowed(boolean foregroundLocationAllowed) {
        this.foregroundLocationAllowed = foregroundLocationAllowed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Exactly one byte is written; the CREATOR below must read the same single byte, or later
        // fields in a shared parcel would shift.
        dest.writeByte(foregroundLocationAllowed ? (byte) 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ForegroundLocationAllowed> CREATOR = new Parcelable.Creator<ForegroundLocationAllowed>() {
        @Override
        public ForegroundLocationAllowed createFromParcel(final Parcel in) {
            // Decodes as true only for a positive byte, so the 1 written above becomes true and 0
            // becomes false.
            return new ForegroundLocationAllowed(in.readByte() > 0);
        }

        @Override
        public ForegroundLocationAllowed[] newArray(final int size) {
            return new ForegroundLocationAllowed[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ForegroundLocationAllowed)) return false;

        ForegroundLocationAllowed that = (ForegroundLocationAllowed) o;

        return foregroundLocationAllowed == that.foregroundLocationAllowed;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal flags always give equal hashes, 1 or 0.
        return foregroundLocationAllowed ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ForegroundLocationAllowed" + "("+foregroundLocationAllowed+")";
    }
}
