/*
 * Describes one way of reaching a place: a TYPE together with a url, a hash, and optional geofence
 * and beacon data, made Parcelable on top of the parent entity. The type can be set only once.
 * setBaseUrl derives the url from a base and the hash, and getRadius depends on the type. The TYPE
 * constants carry hash, url and id field names for the types that have them.
 */
package com.zenratec.herow.model.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.herow.model.HerowEntity;

public class Technology extends HerowEntity implements Parcelable {

    /**
     * Set at most once through setType; later calls are ignored after a non-null value is stored.
     */
    private Technology.TYPE type;

    private String url;

    private String hash;

    private GeoFence geofence;

    private BeaconTech beacon;

    public Technology() {
    }

    public Technology(final TYPE type, final String url, final String hash, final GeoFence geofence) {
        super();

        this.type = type;
        this.url = url;
        this.hash = hash;
        this.geofence = geofence;
    }

    public BeaconTech getBeacon() {
        return beacon;
    }

    public void setBeacon(final BeaconTech beacon) {
        this.beacon = beacon;
    }

    public GeoFence getGeofence() {
        return geofence;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Joins baseUrl and hash, adding one '/' only when the base is non-empty and does not already
     * end with one. For example, "a/b" and "a/b/" with hash "c" both give "a/b/c", and an empty
     * base gives the hash alone.
     */
    public void setBaseUrl(String baseUrl) {
        String newUrl = baseUrl;
        if (newUrl.length() > 0 && newUrl.charAt(newUrl.length() - 1) != '/') {
            newUrl = newUrl + '/';
        }
        this.url = newUrl + this.getHash();
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Technology.TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        if (this.type == null) {
            this.type = type;
        }
    }

    /**
     * Geofence zones report the radius of their geofence, and every other type returns a fixed 20.
     */
    public int getRadius() {
        if (type.equals(TYPE.GEOFENCE_ZONE)) {
            return this.geofence.radius;
        }
        return 20;
    }

    @Override
    public String toString() {
        return getType() + " : " + getHash();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as an ordinal, with -1 for null, and read back through TYPE.values() in the
        // Parcel constructor.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.url);
        dest.writeString(this.hash);
        dest.writeParcelable(this.geofence, flags);
        dest.writeParcelable(this.beacon, flags);
    }

    /**
     * Reads the parent state first, then the fields in the same order writeToParcel writes them.
     */
    protected Technology(Parcel in) {
        super(in);
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Technology.TYPE.values()[tmpType];
        this.url = in.readString();
        this.hash = in.readString();
        this.geofence = in.readParcelable(GeoFence.class.getClassLoader());
        this.beacon = in.readParcelable(BeaconTech.class.getClassLoader());
    }

    public static final Parcelable.Creator<Technology> CREATOR = new Parcelable.Creator<Technology>() {
        @Override
        public Technology createFromParcel(Parcel source) {
            return new Technology(source);
        }

        @Override
        public Technology[] newArray(int size) {
            return new Technology[size];
        }
    };

    /**
     * Constants built with two nulls carry no field names. NFC, QRCODE and BEACON use the
     * three-argument form, so only they have an idField; every other idField stays null.
     */
    public enum TYPE {
        ABSTRACT(null, null),
        NFC("technoNfcHash", "technoNfcUrl", "technoNfcUrl"),
        QRCODE("techQrcodeHash", "techQrcodeUrl", "techQrcodeUrl"),
        TAG2D(null, null),
        DATAMATRIX(null, null),
        SMS(null, null),
        BLUETOOTH(null, null),
        TINYURL(null, null),
        EDDYSTONE_URL(null, null),
        BEACON("technoBeaconHash", "technoBeaconUrl", "technoBeaconId"),
        PUSH(null, null),
        GEOFENCE_ZONE(null, null);

        private final String hashField;

        private final String urlField;

        /**
         * Not final because only the three-argument constructor assigns it, after delegating to
         * the two-argument one.
         */
        private String idField;

        TYPE(final String hashField, final String urlField) {
            this.hashField = hashField;
            this.urlField = urlField;
        }

        TYPE(final String hashField, final String urlField, String idField) {
            this(hashField, urlField);
            this.idField = idField;
        }

        public String getHashField() {
            return hashField;
        }

        public String getUrlField() {
            return urlField;
        }

        public String getIdField() {
            return idField;
        }
    }
}
