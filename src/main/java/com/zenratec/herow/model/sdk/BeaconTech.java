/*
 * Holds the iBeacon identifiers of a technology as strings and moves them between Android
 * components as a Parcelable. The values are stored as given, with no parsing or change of case.
 */
package com.zenratec.herow.model.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Beacon part of a technology: {"uuid": "...", "major": "...", "minor": "..."}.
 */
public class BeaconTech implements Parcelable {

    private String uuid;
    private String major;
    private String minor;

    /**
     * Leaves uuid, major and minor null until something assigns them.
     */
    public BeaconTech() {
    }

    /**
     * No argument is checked. A null value is kept and parcels as a null string, which readString
     * gives back as null.
     */
    public BeaconTech(String uuid, String major, String minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMajor() {
        return major;
    }

    public String getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "BeaconTech [ uuid='" + uuid + "', major='" + major + "', minor='" + minor + "' ]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.major);
        dest.writeString(this.minor);
    }

    /**
     * Reads uuid, major and minor in the order writeToParcel writes them. Reordering either side
     * alone mixes up the identifiers.
     */
    protected BeaconTech(Parcel in) {
        this.uuid = in.readString();
        this.major = in.readString();
        this.minor = in.readString();
    }

    public static final Parcelable.Creator<BeaconTech> CREATOR = new Parcelable.Creator<BeaconTech>() {
        @Override
        public BeaconTech createFromParcel(Parcel source) {
            return new BeaconTech(source);
        }

        @Override
        public BeaconTech[] newArray(int size) {
            return new BeaconTech[size];
        }
    };
}
