/*
 * Immutable state telling whether the device counts as a greedy Bluetooth consumer, parcelled as a
 * single byte. Equality and hash depend only on the greedy flag, so two instances with the same
 * flag are interchangeable.
 */
package com.zenratec.connectplace.beacondetection.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

public class GreedyConsumerState implements State {

    public final boolean greedy;

    public GreedyConsumerState(boolean greedy) {
        this.greedy = greedy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false; createFromParcel reads any positive byte back as
        // true.
        dest.writeByte(greedy ? (byte) 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GreedyConsumerState)) {
            return false;
        }
        return greedy == ((GreedyConsumerState) o).greedy;
    }

    @Override
    public int hashCode() {
        // Matches equals: true hashes to 1 and false to 0.
        return greedy ? 1 : 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GreedyConsumerState> CREATOR = new Parcelable.Creator<GreedyConsumerState>() {
        public GreedyConsumerState createFromParcel(Parcel source) {
            return new GreedyConsumerState(source.readByte() > 0);
        }

        public GreedyConsumerState[] newArray(int size) {
            return new GreedyConsumerState[size];
        }
    };
}
