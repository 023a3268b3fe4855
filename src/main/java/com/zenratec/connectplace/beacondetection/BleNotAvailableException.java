package com.zenratec.connectplace.beacondetection;

/**
 * Thrown by checkAvailability when the device has no Bluetooth LE support.
 */
public class BleNotAvailableException extends Exception {

    public BleNotAvailableException(String message) {
        super(message);
    }
}
