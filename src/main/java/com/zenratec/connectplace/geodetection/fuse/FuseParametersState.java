/*
 * Immutable snapshot pushed as a State by FuseLocationsManager when the fuse trips. It carries the
 * update limit, the time accumulated between counted location results, and the timestamp (trip
 * time plus Clock.ONE_HOUR_MS) after which the next update may deactivate the fuse. It is
 * Parcelable, written as int, long, long, and CREATOR reads it back in the same order.
 */
package com.zenratec.connectplace.geodetection.fuse;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.taskmanager.states.State;

public class FuseParametersState implements State {

    /**
     * The limit in force when the fuse tripped, never below 1 because setMaxAuthorizedUpdates
     * clamps it.
     */
    public final int maxAuthorizedUpdates;
    /**
     * Sum of the time deltas between successive location results, in milliseconds.
     */
    public final long currentUpdatesTimer;
    public final long newAuthorisedTimestamp;

    public FuseParametersState(int maxAuthorizedUpdates, long currentUpdatesTimer, long newAuthorisedTimestamp) {
        this.maxAuthorizedUpdates = maxAuthorizedUpdates;
        this.currentUpdatesTimer = currentUpdatesTimer;
        this.newAuthorisedTimestamp = newAuthorisedTimestamp;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in createFromParcel. Swapping the two
        // longs would silently exchange the timer and the timestamp.
        parcel.writeInt(this.maxAuthorizedUpdates);
        parcel.writeLong(this.currentUpdatesTimer);
        parcel.writeLong(this.newAuthorisedTimestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof FuseParametersState) {
            FuseParametersState that = (FuseParametersState) o;
            return this.maxAuthorizedUpdates == that.maxAuthorizedUpdates
                    && this.currentUpdatesTimer == that.currentUpdatesTimer
                    && this.newAuthorisedTimestamp == that.newAuthorisedTimestamp;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines all three fields, so any two states that equals treats as the same get the same
        // hash.
        int result = maxAuthorizedUpdates;
        result = 31 * result + Utilities.hashCode(currentUpdatesTimer);
        result = 31 * result + Utilities.hashCode(newAuthorisedTimestamp);
        return result;
    }

    @Override
    public String toString() {
        return "FuseParametersState(maxAuthorizedUpdates=" + maxAuthorizedUpdates + ", currentUpdatesTimer=" + currentUpdatesTimer + ", newAuthorisedTimestamp=" + newAuthorisedTimestamp + ')';
    }

    public static final Parcelable.Creator<FuseParametersState> CREATOR = new Parcelable.Creator<FuseParametersState>() {
        @Override
        public FuseParametersState createFromParcel(Parcel parcel) {
            // Reads back in writeToParcel order: the int first, then the timer, then the
            // timestamp.
            int maxAuthorizedUpdates = parcel.readInt();
            long currentUpdatesTimer = parcel.readLong();
            long newAuthorisedTimestamp = parcel.readLong();
            return new FuseParametersState(maxAuthorizedUpdates, currentUpdatesTimer, newAuthorisedTimestamp);
        }

        @Override
        public FuseParametersState[] newArray(int size) {
            return new FuseParametersState[size];
        }
    };
}
