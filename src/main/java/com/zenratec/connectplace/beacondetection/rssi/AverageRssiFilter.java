package com.zenratec.connectplace.beacondetection.rssi;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Averages the readings of the last sampleExpiration milliseconds. The highest and lowest tenth of
 * the readings are left out, so a single reflected or blocked packet barely moves the result.
 */
public class AverageRssiFilter implements RssiFilter {

    public static final long DEFAULT_SAMPLE_EXPIRATION_MILLISECONDS = 20000;

    private final long sampleExpiration;
    private final List<Measurement> measurements = new ArrayList<>();

    public AverageRssiFilter(long sampleExpiration) {
        this.sampleExpiration = sampleExpiration;
    }

    @Override
    public synchronized void addMeasurement(int rssi) {
        measurements.add(new Measurement(rssi, SystemClock.elapsedRealtime()));
    }

    @Override
    public synchronized boolean noMeasurementsAvailable() {
        refreshMeasurements();
        return measurements.isEmpty();
    }

    /**
     * Returns 127, the "unavailable" RSSI, when no reading is left in the window.
     */
    @Override
    public synchronized double calculateRssi() {
        refreshMeasurements();
        final int size = measurements.size();
        if (size == 0) {
            return 127;
        }
        final List<Integer> sorted = new ArrayList<>(size);
        for (Measurement measurement : measurements) {
            sorted.add(measurement.rssi);
        }
        Collections.sort(sorted);
        // With fewer than ten readings nothing is left out.
        final int startIndex = size / 10;
        final int endIndex = size - 1 - size / 10;
        double sum = 0;
        for (int i = startIndex; i <= endIndex; i++) {
            sum += sorted.get(i);
        }
        return sum / (endIndex - startIndex + 1);
    }

    @Override
    public synchronized int getMeasurementCount() {
        refreshMeasurements();
        return measurements.size();
    }

    private void refreshMeasurements() {
        final long oldest = SystemClock.elapsedRealtime() - sampleExpiration;
        final Iterator<Measurement> iterator = measurements.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().timestamp < oldest) {
                iterator.remove();
            }
        }
    }

    private static final class Measurement {
        private final int rssi;
        private final long timestamp;

        private Measurement(int rssi, long timestamp) {
            this.rssi = rssi;
            this.timestamp = timestamp;
        }
    }
}
