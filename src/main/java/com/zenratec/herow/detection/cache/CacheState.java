/*
 * Immutable task-manager state carrying one flag that tells whether cached place data is
 * available; it is parcelable and compares by that flag alone.
 */
package com.zenratec.herow.detection.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

import java.util.Objects;

public class CacheState implements State {

    public final boolean hasData;

    public CacheState(boolean hasData) {
        this.hasData = hasData;
    }

    @Override
    public String toString() {
        return "CacheState [ " +
                "hasData=" + hasData +
                " ]";
    }

    //=================================
    // Parcelable
    //=================================
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as a single byte, 1 for true and 0 for false; the Parcel constructor
        // below reads it back from the same position.
        dest.writeByte(this.hasData ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CacheState> CREATOR = new Parcelable.Creator<CacheState>() {
        @Override
        public CacheState createFromParcel(Parcel source) {
            return new CacheState(source);
        }

        @Override
        public CacheState[] newArray(int size) {
            return new CacheState[size];
        }
    };

    /**
     * Equality and hash depend only on hasData, so any instance with the same flag matches
     * CACHE_STATE_DATA or CACHE_STATE_NO_DATA.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheState)) return false;
        CacheState that = (CacheState) o;
        return hasData == that.hasData;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hasData);
    }

    protected CacheState(Parcel in) {
        // Any nonzero byte reads as true.
        this.hasData = in.readByte() != 0;
    }
}
