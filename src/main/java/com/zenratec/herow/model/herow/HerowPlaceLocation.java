/*
 * Describes a geofence place by hash, radius, live-event flag and GeographicLocation, plus
 * distances that a caller fills in after measuring. It implements PlaceLocation with the hash as
 * its id and converts the stored location to an Android Location on each request. Both public
 * constructors fix the type to GEOFENCE_ZONE, and the object round-trips through a Parcel in a
 * fixed field order.
 */
package com.zenratec.herow.model.herow;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.model.sdk.Technology;
import com.zenratec.herow.ws.PlaceField;

public class HerowPlaceLocation implements PlaceLocation {

    @PlaceField
    private String hash;
    @PlaceField
    private Technology.TYPE type;
    private boolean liveEvent;
    private int radius;
    /**
     * distance and distanceToBorder start at 0 and change only through their setters or a parcel;
     * probability has no setter and gets a value only from a parcel.
     */
    private float distance;
    private float distanceToBorder;
    private double probability;
    private GeographicLocation location;

    /**
     * Leaves hash and location null; getLocation needs a location, which only the four-argument
     * constructor or a parcel supplies.
     */
    public HerowPlaceLocation() {
        this.type = Technology.TYPE.GEOFENCE_ZONE;
    }

    /**
     * Construct HerowPlaceLocation from @param hash place parameter
     *
     * @param hash of location value
     * @param geographicLocation of for each location
     * @param radius radius for place location
     * @param liveEvent is a live event
     */
    public HerowPlaceLocation(String hash, GeographicLocation geographicLocation, int radius, boolean liveEvent) {
        this.hash = hash;
        this.radius = radius;
        this.location = geographicLocation;
        this.type = Technology.TYPE.GEOFENCE_ZONE;
        this.liveEvent = liveEvent;
    }

    public String getHash() {
        return hash;
    }

    public Technology.TYPE getType() {
        return type;
    }

    public double getProbability() {
        return this.probability;
    }

    @Override
    public String getId() {
        // Returns the same value as getHash.
        return this.hash;
    }

    @Override
    public float getDistance() {
        return this.distance;
    }

    @Override
    public float distanceToBorder() {
        return this.distanceToBorder;
    }

    @Override
    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public void setDistanceToBorder(float distanceToBorder) {
        this.distanceToBorder = distanceToBorder;
    }

    @Override
    public Location getLocation() {
        // Delegates to toLocation on the stored GeographicLocation at every call.
        return location.toLocation();
    }

    @Override
    public int getRadius() {
        return radius;
    }

    @Override
    public boolean isLiveEvent() {
        return liveEvent;
    }

    @Override
    public String toString() {
        return "HerowPlaceLocation [ " +
                "hash='" + hash + '\'' +
                ", type=" + type +
                ", liveEvent=" + liveEvent +
                ", radius=" + radius +
                ", distance=" + distance +
                ", distanceToBorder=" + distanceToBorder +
                ", probability=" + probability +
                ", location=" + location +
                " ]";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hash);
        // Type goes as its ordinal with -1 for null, so reordering Technology.TYPE constants
        // changes how stored parcels decode.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.liveEvent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.radius);
        dest.writeFloat(this.distance);
        dest.writeFloat(this.distanceToBorder);
        dest.writeDouble(this.probability);
        dest.writeParcelable(this.location, flags);
    }

    /**
     * Reads in writeToParcel's exact order: hash, type ordinal, live flag, radius, both distances,
     * probability, location.
     */
    protected HerowPlaceLocation(Parcel in) {
        this.hash = in.readString();
        int tmpType = in.readInt();
        // -1 maps to null; any other value indexes values().
        this.type = tmpType == -1 ? null : Technology.TYPE.values()[tmpType];
        this.liveEvent = in.readByte() != 0;
        this.radius = in.readInt();
        this.distance = in.readFloat();
        this.distanceToBorder = in.readFloat();
        this.probability = in.readDouble();
        this.location = in.readParcelable(GeographicLocation.class.getClassLoader());
    }

    /**
     * The Parcelable contract uses this static field to rebuild instances and make typed arrays.
     */
    public static final Parcelable.Creator<HerowPlaceLocation> CREATOR = new Parcelable.Creator<HerowPlaceLocation>() {
        @Override
        public HerowPlaceLocation createFromParcel(Parcel source) {
            return new HerowPlaceLocation(source);
        }

        @Override
        public HerowPlaceLocation[] newArray(int size) {
            return new HerowPlaceLocation[size];
        }
    };
}
