package com.zenratec.herow.model.parser;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.beacondetection.Identifier;
import com.zenratec.connectplace.beacondetection.parser.Beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An iBeacon as the SDK sends it to the server: uuid, major and minor. Produced by
 * AppleBeaconParser, and by its Builder for the mock detection.
 */
public class AppleBeacon extends Beacon {

    private static final int RSSI_UNAVAILABLE = 127;

    public AppleBeacon(List<Identifier> identifiers, int txPower, int rssi) {
        super(identifiers, txPower, rssi);
    }

    protected AppleBeacon(Parcel in) {
        super(in);
    }

    /**
     * The uuid in lower case with its dashes, or null when absent.
     */
    public String getUuid() {
        return getId1() == null ? null : getId1().toString();
    }

    public String getMajor() {
        return getId2() == null ? null : getId2().toString();
    }

    public String getMinor() {
        return getId3() == null ? null : getId3().toString();
    }

    public static final Parcelable.Creator<AppleBeacon> CREATOR = new Parcelable.Creator<AppleBeacon>() {
        @Override
        public AppleBeacon createFromParcel(Parcel in) {
            return new AppleBeacon(in);
        }

        @Override
        public AppleBeacon[] newArray(int size) {
            return new AppleBeacon[size];
        }
    };

    /**
     * Builds a beacon from its identifiers written as text (Identifier.parse), without signal
     * values: tx power 0 and RSSI unavailable, so its distance is unknown.
     */
    public static class Builder {

        private final Identifier[] identifiers = new Identifier[3];

        public Builder setId1(String id1) {
            identifiers[0] = Identifier.parse(id1);
            return this;
        }

        public Builder setId2(String id2) {
            identifiers[1] = Identifier.parse(id2);
            return this;
        }

        public Builder setId3(String id3) {
            identifiers[2] = Identifier.parse(id3);
            return this;
        }

        public AppleBeacon build() {
            return new AppleBeacon(new ArrayList<>(Arrays.asList(identifiers)), 0, RSSI_UNAVAILABLE);
        }
    }
}
