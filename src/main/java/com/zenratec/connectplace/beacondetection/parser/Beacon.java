package com.zenratec.connectplace.beacondetection.parser;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.beacondetection.Identifier;
import com.zenratec.connectplace.beacondetection.RangedBeacon;
import com.zenratec.connectplace.common.content.PlaceBeacon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One beacon advertisement: its identifiers (for an iBeacon the uuid, major and minor), the
 * measured RSSI and the calibrated transmit power. Beacons are equal when their identifiers are,
 * and a RangedBeacon that tracks an equal beacon counts as equal too, so a list of RangedBeacon can
 * be searched with a Beacon.
 */
public class Beacon implements PlaceBeacon, Serializable {

    /**
     * Signal loss exponent of the distance model; 2 is free space.
     */
    private static final double PATH_LOSS_EXPONENT = 2.0;
    /**
     * RSSI value that means "no reading".
     */
    private static final int RSSI_UNAVAILABLE = 127;

    private final ArrayList<Identifier> identifiers;
    private final int txPower;
    private int rssi;
    /**
     * Null until a RangedBeacon commits its filtered value.
     */
    private Double runningAverageRssi = null;
    private int rssiMeasurementCount = 0;
    private int packetCount = 0;

    public Beacon(List<Identifier> identifiers, int txPower, int rssi) {
        this.identifiers = new ArrayList<>(identifiers);
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Subclasses call it from their own
     * CREATOR.
     */
    protected Beacon(Parcel in) {
        final int size = in.readInt();
        identifiers = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            final byte[] bytes = in.createByteArray();
            identifiers.add(bytes == null ? null : Identifier.fromBytes(bytes, 0, bytes.length));
        }
        txPower = in.readInt();
        rssi = in.readInt();
        runningAverageRssi = in.readByte() != 0 ? in.readDouble() : null;
        rssiMeasurementCount = in.readInt();
        packetCount = in.readInt();
    }

    public List<Identifier> getIdentifiers() {
        return Collections.unmodifiableList(identifiers);
    }

    public Identifier getId1() {
        return getIdentifier(0);
    }

    public Identifier getId2() {
        return getIdentifier(1);
    }

    public Identifier getId3() {
        return getIdentifier(2);
    }

    private Identifier getIdentifier(int i) {
        return identifiers.size() > i ? identifiers.get(i) : null;
    }

    /**
     * The identifiers joined with "/", for an iBeacon "uuid/major/minor" with the uuid in lower
     * case: the id the place contents are matched with.
     */
    @Override
    public String getId() {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < identifiers.size(); i++) {
            if (i > 0) {
                builder.append('/');
            }
            builder.append(identifiers.get(i));
        }
        return builder.toString();
    }

    /**
     * RSSI of the packet this beacon was parsed from, in dBm; 127 when unavailable.
     */
    @Override
    public int getRssi() {
        return rssi;
    }

    /**
     * Calibrated RSSI at one metre, in dBm.
     */
    public int getTxPower() {
        return txPower;
    }

    public void setRunningAverageRssi(double runningAverageRssi) {
        this.runningAverageRssi = runningAverageRssi;
    }

    public double getRunningAverageRssi() {
        return runningAverageRssi != null ? runningAverageRssi : rssi;
    }

    public void setRssiMeasurementCount(int rssiMeasurementCount) {
        this.rssiMeasurementCount = rssiMeasurementCount;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    /**
     * Estimated distance in metres from the transmit power and the (averaged when available) RSSI,
     * with a log-distance path loss model; -1 when it cannot be estimated.
     */
    public double getDistance() {
        final double measuredRssi = getRunningAverageRssi();
        if (txPower == 0 || measuredRssi == 0 || measuredRssi == RSSI_UNAVAILABLE) {
            return -1;
        }
        return Math.pow(10.0, (txPower - measuredRssi) / (10.0 * PATH_LOSS_EXPONENT));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof RangedBeacon) {
            final Beacon tracked = ((RangedBeacon) o).getBeacon();
            return tracked != null && identifiers.equals(tracked.identifiers);
        }
        if (!(o instanceof Beacon)) {
            return false;
        }
        return identifiers.equals(((Beacon) o).identifiers);
    }

    @Override
    public int hashCode() {
        return identifiers.hashCode();
    }

    @Override
    public String toString() {
        return "Beacon(id1: " + getId1() + ", id2: " + getId2() + ", id3: " + getId3()
                + ", rssi: " + rssi + ", txPower: " + txPower + ", packets: " + packetCount
                + ", measurements: " + rssiMeasurementCount + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(identifiers.size());
        for (Identifier identifier : identifiers) {
            out.writeByteArray(identifier == null ? null : identifier.toByteArray());
        }
        out.writeInt(txPower);
        out.writeInt(rssi);
        out.writeByte(runningAverageRssi != null ? (byte) 1 : (byte) 0);
        if (runningAverageRssi != null) {
            out.writeDouble(runningAverageRssi);
        }
        out.writeInt(rssiMeasurementCount);
        out.writeInt(packetCount);
    }

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };
}
