/*
 * Immutable state value that records whether a Bluetooth scan is running. It is parcelled as a
 * single byte and compared only by that flag.
 */
package com.zenratec.connectplace.beacondetection.scanner;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

public class BluetoothScanningState implements State {

    public final boolean scanning;

    public BluetoothScanningState(boolean scanning) {
        this.scanning = scanning;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the flag as one byte, 0x01 for true and 0x00 for false. createFromParcel must
        // read exactly one byte back at the same position.
        dest.writeByte(this.scanning ? (byte) 0x01 : (byte) 0x00);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BluetoothScanningState)) {
            return false;
        }

        BluetoothScanningState that = (BluetoothScanningState) o;
        return this.scanning == that.scanning;
    }

    @Override
    public int hashCode() {
        // Matches equals: two states with the same flag hash to the same value, 1 or 0.
        return scanning ? 1 : 0;
    }

    @Override
    public String toString() {
        return "BluetoothScanningState" + "(" + this.scanning + ")";
    }

    public static Parcelable.Creator<BluetoothScanningState> CREATOR = new Parcelable.Creator<BluetoothScanningState>() {
        @Override
        public BluetoothScanningState createFromParcel(Parcel source) {
            // Any nonzero byte reads back as true, so only 0x00 gives a stopped state.
            return new BluetoothScanningState(source.readByte() != 0x00);
        }

        @Override
        public BluetoothScanningState[] newArray(int size) {
            return new BluetoothScanningState[size];
        }
    };
}
