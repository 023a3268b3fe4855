/*
 * Immutable, parcelable State that records whether background location is allowed. The flag is
 * written as one byte, 1 for true and 0 for false. equals and hashCode depend only on that flag,
 * so two instances holding the same value are interchangeable.
 */
package com.zenratec.connectplace.geodetection.location.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

public class BackgroundLocationAllowed implements State {
    public final boolean backgroundLocationAllowed;

    public BackgroundLocationAllowed(boolean backgroundLocationAllowed) {
        this.backgroundLocationAllowed = backgroundLocationAllowed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads back exactly one byte.
        dest.writeByte(backgroundLocationAllowed ? (byte) 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BackgroundLocationAllowed> CREATOR = new Parcelable.Creator<BackgroundLocationAllowed>() {
        @Override
        public BackgroundLocationAllowed createFromParcel(final Parcel in) {
            // Any byte above zero decodes as true, and zero or negative decodes as false, so a
            // written 1 round-trips to true.
            return new BackgroundLocationAllowed(in.readByte() > 0);
        }

        @Override
        public BackgroundLocationAllowed[] newArray(final int size) {
            return new BackgroundLocationAllowed[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BackgroundLocationAllowed)) return false;

        BackgroundLocationAllowed that = (BackgroundLocationAllowed) o;

        return backgroundLocationAllowed == that.backgroundLocationAllowed;
    }

    @Override
    public int hashCode() {
        // Gives 1 for true and 0 for false, which keeps it consistent with equals.
        return backgroundLocationAllowed ? 1 : 0;
    }

    @Override
    public String toString() {
        return "BackgroundLocationAllowed" + "(" + backgroundLocationAllowed + ")";
    }
}
