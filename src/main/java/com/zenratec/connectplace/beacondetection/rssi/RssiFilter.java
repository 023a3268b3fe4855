package com.zenratec.connectplace.beacondetection.rssi;

/**
 * Smooths the RSSI readings of one beacon.
 */
public interface RssiFilter {

    void addMeasurement(int rssi);

    boolean noMeasurementsAvailable();

    double calculateRssi();

    int getMeasurementCount();
}
