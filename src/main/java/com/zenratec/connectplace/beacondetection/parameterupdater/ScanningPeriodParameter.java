/*
 * There are no setters, so these values come only from the reflection-based JSON read, and a key
 * missing from the JSON leaves its field at 0.
 */
package com.zenratec.connectplace.beacondetection.parameterupdater;

/**
 * Scan and wait durations in milliseconds, read by Gson from
 * beacon.android.backgroundScanningStrategy.parameters.
 */
public class ScanningPeriodParameter {

    /**
     * Gson matches these field names to the JSON keys, so renaming a field changes the key it
     * reads.
     */
    private long scanningPeriod;
    private long waitingPeriod;

    public long getScanningPeriod() {
        return scanningPeriod;
    }

    public long getWaitingPeriod() {
        return waitingPeriod;
    }

    @Override
    public String toString() {
        return "ScanningPeriodParameter(scanningPeriod=" + scanningPeriod + ", waitingPeriod=" + waitingPeriod + ")";
    }
}
