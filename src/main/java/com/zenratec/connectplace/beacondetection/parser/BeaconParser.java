package com.zenratec.connectplace.beacondetection.parser;

import android.bluetooth.BluetoothDevice;

/**
 * Reads one beacon format out of the raw advertisement bytes.
 */
public interface BeaconParser {

    /**
     * @param scanRecord the advertisement: a sequence of [length][type][data] structures, possibly
     *                   zero padded
     * @return the beacon, or null when the record does not hold this parser's format
     */
    Beacon fromScanData(byte[] scanRecord, int rssi, BluetoothDevice device);

    /**
     * Bluetooth SIG company id the format's manufacturer specific data starts with.
     */
    int getManufacturerId();

    /**
     * The bytes that follow the company id and tell the format apart, used to build scan filters.
     */
    byte[] getTypeCode();
}
