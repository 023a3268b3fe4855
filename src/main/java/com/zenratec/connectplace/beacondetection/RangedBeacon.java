/*
 * Tracks one detected beacon between scan cycles. Each sighting replaces the stored Beacon, feeds
 * its RSSI into a lazily created filter, counts the packet and pushes an expiry deadline forward.
 * commitMeasurements then writes the filtered RSSI, measurement count and packet count back into
 * the Beacon and restarts the packet count for the next cycle. Equality and hashing follow the
 * wrapped Beacon, so a RangedBeacon can be matched against another RangedBeacon or a bare Beacon.
 */
package com.zenratec.connectplace.beacondetection;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.beacondetection.rssi.RssiFilter;
import com.zenratec.connectplace.common.utils.Logger;

import java.io.Serializable;

public class RangedBeacon implements Serializable, Parcelable {
    public static final long DEFAULT_MAX_TRACKING_AGE = 5000l;
    public static long maxTrackingAge = DEFAULT_MAX_TRACKING_AGE;
    private static final String TAG = "RangedBeacon";
    /**
     * Transient and not written to the parcel. An unparcelled or deserialized instance therefore
     * starts with an empty filter built from the current factory.
     */
    protected transient RssiFilter mFilter = null;
    // Parcelable creator, needed for transfer between processes
    public static final Creator<RangedBeacon> CREATOR
            = new Creator<RangedBeacon>() {
        @Override
        public RangedBeacon createFromParcel(Parcel in) {
            return new RangedBeacon(in);
        }

        @Override
        public RangedBeacon[] newArray(int size) {
            return new RangedBeacon[size];
        }
    };
    private Beacon mBeacon;
    private int packetCount = 0;
    private long stopTrackingTime;

    /**
     * Reads fields in the same order writeToParcel writes them, so the two methods must change
     * together.
     */
    protected RangedBeacon(Parcel in) {
        mBeacon = in.readParcelable(Beacon.class.getClassLoader());
        packetCount = in.readInt();
        stopTrackingTime = in.readLong();
    }

    public RangedBeacon() {
    }

    public void updateBeacon(Beacon beacon, long maxTrackingAge) {
        mBeacon = beacon;

        int rssi = beacon.getRssi();
        // 127 marks an unavailable RSSI
        if (rssi != 127) {
            packetCount++;
            getFilter().addMeasurement(rssi);
            // The deadline is based on elapsed realtime. At clock 10000 ms with maxTrackingAge
            // 5000, the beacon stays tracked until 15000, and isExpired turns true once the clock
            // passes that point.
            updateStopTrackingTime(maxTrackingAge);
        }
    }

    public Beacon getBeacon() {
        return mBeacon;
    }

    public void commitMeasurements() {
        if (!getFilter().noMeasurementsAvailable()) {
            final double runningAverage = getFilter().calculateRssi();
            // Updates the Beacon object in place, so anyone holding that Beacon sees the new
            // average.
            mBeacon.setRunningAverageRssi(runningAverage);
            mBeacon.setRssiMeasurementCount(getFilter().getMeasurementCount());
            Logger.d(TAG, "calculated new runningAverageRssi: %s", runningAverage);
        } else {
            Logger.d(TAG, "No measurements available to calculate running average");
        }
        // Written even when no RSSI was available, then zeroed so the next cycle counts from
        // scratch. For example, three valid sightings give a packet count of 3, after which the
        // counter returns to 0.
        mBeacon.setPacketCount(packetCount);
        packetCount = 0;
    }

    public boolean noMeasurementsAvailable() {
        return getFilter().noMeasurementsAvailable();
    }

    void updateStopTrackingTime(long maxTrackingAge) {
        stopTrackingTime = (SystemClock.elapsedRealtime() + maxTrackingAge);
    }

    public boolean isExpired() {
        return (stopTrackingTime < SystemClock.elapsedRealtime());
    }

    public long timeBeforeExpired() {
        // Turns negative once expired. At clock 12000 with a deadline of 15000, it returns 3000.
        return stopTrackingTime - SystemClock.elapsedRealtime();
    }

    public void addTimeToStopTrackingTime(long time) {
        // Shifts the deadline directly, so a negative time shortens tracking.
        stopTrackingTime += time;
    }

    private RssiFilter getFilter() {
        if (mFilter == null) {
            // Created on first use from BeaconDetectionManager's current factory and then kept, so
            // a later factory change does not affect this instance.
            mFilter = BeaconDetectionManager.createRssiFilter();
        }
        return mFilter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        Beacon otherBeacon = null;
        if (o instanceof RangedBeacon) {
            otherBeacon = ((RangedBeacon) o).mBeacon;
        } else if (o instanceof Beacon) {
            otherBeacon = (Beacon) o;
        } else {
            return false;
        }

        // Matches a RangedBeacon or a plain Beacon by the wrapped beacon. Two instances that both
        // lack a beacon are equal.
        return mBeacon == null ? otherBeacon == null : mBeacon.equals(otherBeacon);
    }

    @Override
    public int hashCode() {
        // Uses the wrapped beacon's hash so it agrees with equals between RangedBeacons.
        return mBeacon == null ? 0 : mBeacon.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mBeacon, flags);
        out.writeInt(packetCount);
        out.writeLong(stopTrackingTime);
    }

    @Override
    public String toString() {
        return "RangedBeacon : " + mBeacon + ", aliveTime=" + timeBeforeExpired();
    }
}
