/*
 * Parcelable location with an address and a two-element coordinate list, stored as longitude then
 * latitude; parent entity state is parcelled before its own fields.
 */
package com.zenratec.herow.model.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.herow.model.HerowEntity;

import java.util.ArrayList;
import java.util.List;

public class Location extends HerowEntity implements Parcelable {

    private List<Double> geoloc = new ArrayList<>();

    private String address;

    /**
     * Longitude is added first, so index 0 holds longitude and index 1 holds latitude; for
     * example, (48.8, 2.3) yields geoloc [2.3, 48.8].
     */
    public Location(final double latitude, final double longitude, final String address) {
        this.geoloc.add(longitude);
        this.geoloc.add(latitude);
        this.address = address;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this object.
     */
    public List<Double> getGeoloc() {
        return geoloc;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "Location [" +
                " geoloc=" + geoloc +
                ", address='" + address +
                " ]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first, and the Parcel constructor reads it first through super(in).
        super.writeToParcel(dest, flags);
        dest.writeList(this.geoloc);
        dest.writeString(this.address);
    }

    protected Location(Parcel in) {
        super(in);
        // readList appends into the list created by the field initializer, which restores the
        // longitude, latitude order.
        in.readList(this.geoloc, java.lang.Double.class.getClassLoader());
        this.address = in.readString();
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
