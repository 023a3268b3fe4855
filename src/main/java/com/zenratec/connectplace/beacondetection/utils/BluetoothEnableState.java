/*
 * Immutable Parcelable state carrying the adapter on/off flag. writeToParcel and CREATOR form a
 * one-byte round trip, and equals and hashCode depend only on that flag, so two reports of the
 * same flag compare equal.
 */
package com.zenratec.connectplace.beacondetection.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

/**
 * A State that records whether the Bluetooth adapter is switched on. Two instances with the same
 * flag are equal.
 */
public class BluetoothEnableState implements State {

    public final boolean enabled;

    public BluetoothEnableState(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte, 1 for true; createFromParcel reads it back.
        dest.writeByte(this.enabled ? (byte) 0x01 : (byte) 0x00);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, and a null argument gives false.
        if (!(o instanceof BluetoothEnableState)) {
            return false;
        }
        return this.enabled == ((BluetoothEnableState) o).enabled;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal flags always give the same hash, 1 for true and 0 for false.
        return enabled ? 1 : 0;
    }

    @Override
    public String toString() {
        return "BluetoothEnableState" + "(" + this.enabled + ")";
    }

    public static final Parcelable.Creator<BluetoothEnableState> CREATOR = new Parcelable.Creator<BluetoothEnableState>() {
        @Override
        public BluetoothEnableState createFromParcel(Parcel source) {
            // Any nonzero byte reads back as true, not just 0x01.
            return new BluetoothEnableState(source.readByte() != 0x00);
        }

        @Override
        public BluetoothEnableState[] newArray(int size) {
            return new BluetoothEnableState[size];
        }
    };
}
