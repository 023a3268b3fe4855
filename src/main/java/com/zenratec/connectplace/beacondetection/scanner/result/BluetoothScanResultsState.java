/*
 * State value that carries either a batch of scan results or a scan error code, built from either
 * delivery path and pushed through the StateManager. Each constructor fills its own fresh list,
 * and error is 0 whenever results are supplied. It iterates over its results and can be parcelled.
 * Equality is by identity, so two states with identical content are still distinct.
 */
package com.zenratec.connectplace.beacondetection.scanner.result;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.taskmanager.states.State;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BluetoothScanResultsState implements State, Iterable<BluetoothScanResult> {

    private final List<BluetoothScanResult> results;
    public final int error;

    public BluetoothScanResultsState(int error) {
        // An error state carries an empty list, so iterating it or calling size gives nothing.
        this.results = new ArrayList<>();
        this.error = error;
    }

    public BluetoothScanResultsState(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.results = new ArrayList<>();
        this.error = 0;
        this.results.add(new BluetoothScanResult(device, scanRecord, rssi));
    }

    @TargetApi(21)
    public BluetoothScanResultsState(ScanResult scanResult) {
        this.results = new ArrayList<>();
        this.error = 0;
        this.results.add(new BluetoothScanResult(scanResult));
    }

    @TargetApi(21)
    public BluetoothScanResultsState(List<ScanResult> scanResults) {
        this.results = new ArrayList<>();
        this.error = 0;
        // The list must be non-null; an empty list gives an empty state with error 0.
        for (ScanResult scanResult : scanResults) {
            this.results.add(new BluetoothScanResult(scanResult));
        }
    }

    BluetoothScanResultsState(Parcel in) {
        this.results = new ArrayList<>();
        // Reads in the order writeToParcel writes: the error, then the count, then each result.
        this.error = in.readInt();
        int l = in.readInt();
        for (int i = 0; i < l; i++) {
            this.results.add(in.<BluetoothScanResult>readParcelable(BluetoothScanResult.class.getClassLoader()));
        }
    }

    public int size() {
        return results.size();
    }

    public BluetoothScanResult get(int i) {
        return this.results.get(i);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.error);
        dest.writeInt(this.results.size());
        for (BluetoothScanResult result : this.results) {
            // writeParcelable records the class name, so readParcelable can locate
            // BluetoothScanResult's CREATOR through the class loader given when reading.
            dest.writeParcelable(result, 0x00);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Identity only: two states holding the same results never compare equal.
        return this == o;
    }

    @Override
    public int hashCode() {
        // Object's identity hash, which stays consistent with the identity-based equals.
        return super.hashCode();
    }

    @Override
    public Iterator<BluetoothScanResult> iterator() {
        return results.iterator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BluetoothScanResultsState" + "(" + this.error + " / " + this.results + ")";
    }

    public static final Parcelable.Creator<BluetoothScanResultsState> CREATOR = new Parcelable.Creator<BluetoothScanResultsState>() {
        @Override
        public BluetoothScanResultsState createFromParcel(Parcel source) {
            return new BluetoothScanResultsState(source);
        }

        @Override
        public BluetoothScanResultsState[] newArray(int size) {
            return new BluetoothScanResultsState[size];
        }
    };
}
