/*
 * Holds one circular geofence: id, centre, radius, waiting time and transition type. It is built
 * from a nearby place plus a requested type, and can be sent through a Parcel. The public
 * constructor derives the id, radius, waiting time and stored type from the requested type. The
 * Parcel constructor stores what it reads unchanged. Equality and hashing use only the id.
 * compareTo also orders by radius, type, latitude and longitude. So a TreeSet can keep two entries
 * with the same id that a HashSet would merge.
 */
package com.zenratec.connectplace.geodetection.geofence;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.connectplace.geodetection.helper.GeofencingHelper;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.google.android.gms.location.Geofence;

public class GeofenceInformation implements Parcelable, Comparable<GeofenceInformation> {

    private final String id;
    private final double latitude;
    private final double longitude;
    private final int radius;
    private final int waitingTime;
    private final int geofenceType;

    private static final int TYPE_ENTRY_2 = 55;

    public static final Creator<GeofenceInformation> CREATOR = new Creator<GeofenceInformation>() {
        @Override
        public GeofenceInformation createFromParcel(Parcel in) {
            // Reads fields in the same order writeToParcel writes them: radius, then type, then
            // waiting time. It hands them to the raw constructor, so nothing is recomputed.
            String id = in.readString();
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            int radius = in.readInt();
            int type = in.readInt();
            int waitingTime = in.readInt();
            return new GeofenceInformation(id, latitude, longitude, radius, type, waitingTime);
        }

        @Override
        public GeofenceInformation[] newArray(int size) {
            return new GeofenceInformation[size];
        }
    };

    GeofenceInformation(String id, double latitude, double longitude, int radius, int type, int waitingTime) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.geofenceType = type;
        this.waitingTime = waitingTime;
    }

    public GeofenceInformation(GeographicPlaceLocation geographicLocation, int type) {
        // The id keeps the requested type as passed. For place "p1", ENTER (1) gives "p1_1" and
        // EXIT (2) gives "p1_2", so both fences of one place stay distinct. An entry built with
        // TYPE_ENTRY_2 also stays apart from a plain ENTER entry.
        this.id = geographicLocation.id + "_" + type;
        GeographicLocation location = geographicLocation.geographicLocation;
        this.latitude = location.latitude();
        this.longitude = location.longitude();

        this.radius = computeRadius(geographicLocation, type);
        this.waitingTime = computeWaitingTime(type);

        // TYPE_ENTRY_2 only changes the radius, the waiting time and the id. It is stored as a
        // plain ENTER transition, so the geofence's stored type is ENTER.
        this.geofenceType = type == TYPE_ENTRY_2 ? Geofence.GEOFENCE_TRANSITION_ENTER : type;
    }

    /**
     * The radius comes from the place's radius. For a place radius of 100, ENTER gives 125, EXIT
     * gives 100 and TYPE_ENTRY_2 gives 150. Any other type keeps 100.
     */
    private int computeRadius(GeographicPlaceLocation geographicPlaceLocation, int type) {
        switch (type) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return geographicPlaceLocation.radius + 25;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return geographicPlaceLocation.radius;
            case TYPE_ENTRY_2:
                return geographicPlaceLocation.radius + 50;
            default:
                return geographicPlaceLocation.radius;
        }
    }

    public int getWaitingTime() {
        return waitingTime;
    }

    public String id() {
        return id;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    public int radius() {
        return radius;
    }

    public int getGeofenceType() {
        return geofenceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
        dest.writeInt(geofenceType);
        dest.writeInt(waitingTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !GeofenceInformation.class.equals(o.getClass())) {
            return false;
        }

        GeofenceInformation r = (GeofenceInformation) o;
        return id.equals(r.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "GeofenceInformation [ "
                + "id='" + id
                + "', latitude=" + latitude
                + ", longitude=" + longitude
                + ", radius=" + radius
                + ", geofenceType=" + geofenceType + " ]";
    }

    @Override
    public int compareTo(GeofenceInformation r) {
        if (this == r) {
            return 0;
        }

        // Ordering is by id first. The remaining fields only separate entries that share an id.
        int result = id.compareTo(r.id);
        if (result != 0) {
            return result;
        }

        result = radius - r.radius;
        if (result != 0) {
            return result;
        }

        result = geofenceType - r.geofenceType;
        if (result != 0) {
            return result;
        }

        result = Utilities.sign(latitude - r.latitude);
        if (result != 0) {
            return result;
        }

        return Utilities.sign(longitude - r.longitude);
    }

    public Geofence toGeofence() {
        return GeofencingHelper.buildGeofence(this);
    }

    /**
     * ENTER waits 40, TYPE_ENTRY_2 waits 110, and EXIT or any other type waits 0. The value is
     * read back through getWaitingTime.
     */
    private int computeWaitingTime(int type) {
        switch (type) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return 40;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return 0;
            case TYPE_ENTRY_2:
                return 110;
            default:
                return 0;
        }
    }
}
