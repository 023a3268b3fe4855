/*
 * Parcelable snapshot of one Bluetooth LE advertisement: the device, the raw scan record bytes and
 * the signal strength. It can be built from raw values, from a platform ScanResult or from a
 * Parcel. It compares by value, including the byte contents of the record.
 */
package com.zenratec.connectplace.beacondetection.scanner.result;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public final class BluetoothScanResult implements Parcelable {

    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final int rssi;

    public BluetoothScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    @TargetApi(21)
    public BluetoothScanResult(ScanResult scanResult) {
        this.device = scanResult.getDevice();
        this.rssi = scanResult.getRssi();
        // A ScanResult may carry no scan record. The null is kept, and availableForTreatment then
        // returns false.
        if (scanResult.getScanRecord() != null) {
            this.scanRecord = scanResult.getScanRecord().getBytes();
        } else {
            this.scanRecord = null;
        }
    }

    BluetoothScanResult(Parcel in) {
        this.device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // createByteArray returns null when writeByteArray was given null, so a missing record
        // survives the round trip. The read order must match writeToParcel: device, record, rssi.
        this.scanRecord = in.createByteArray();
        this.rssi = in.readInt();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Returns the internal array itself, so writing into it changes this result's equality and
     * hash.
     */
    public byte[] getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * True only when both the device and the record are present; either being null makes it false.
     */
    public boolean availableForTreatment() {
        return ((scanRecord != null) && (device != null));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.device, flags);
        dest.writeByteArray(this.scanRecord);
        dest.writeInt(this.rssi);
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
        if (!(o instanceof BluetoothScanResult)) {
            return false;
        }

        BluetoothScanResult that = (BluetoothScanResult) o;
        if (this.rssi != that.rssi) {
            return false;
        }
        // A null device equals only another null device.
        if (this.device == null ? that.device != null : !this.device.equals(that.device)) {
            return false;
        }
        // Records compare by content, not by reference, and a null record equals only another null
        // record.
        if (this.scanRecord == null) {
            return that.scanRecord == null;
        }
        if (that.scanRecord == null) {
            return false;
        }
        int l = this.scanRecord.length;
        if (l != that.scanRecord.length) {
            return false;
        }
        for (int i = 0; i < l; i++) {
            if (this.scanRecord[i] != that.scanRecord[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines device hash and rssi first, then the record length and each byte, using the
        // same fields equals checks.
        int hashCode = (this.device == null ? 0 : this.device.hashCode()) * 31 + this.rssi;
        if (this.scanRecord != null) {
            hashCode = hashCode * 31 + this.scanRecord.length;
            for (final byte b : this.scanRecord) {
                // Masks each byte to 0..255, so for example byte -1 contributes 255 rather than
                // -1.
                hashCode = hashCode * 31 + (b & 0xFF);
            }
        }

        return hashCode;
    }

    public static final Creator<BluetoothScanResult> CREATOR = new Creator<BluetoothScanResult>() {
        @Override
        public BluetoothScanResult createFromParcel(Parcel source) {
            return new BluetoothScanResult(source);
        }

        @Override
        public BluetoothScanResult[] newArray(int size) {
            return new BluetoothScanResult[size];
        }
    };
}
