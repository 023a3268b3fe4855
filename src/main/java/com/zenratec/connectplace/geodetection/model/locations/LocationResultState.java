/*
 * Wraps one location update as a task-manager State: the most recent GeographicLocation plus a
 * history list that each constructor fills and then seals. Constructors accept Android Location
 * objects, a Google Play services LocationResult, raw coordinates or ready GeographicLocation
 * values, and the convenience ones delegate to either the list-building constructor or the
 * single-location one. Equality and hashing rest only on the last location, while samePosition
 * offers a null-tolerant position check. Parcel writing and the Parcel constructor mirror each
 * other field for field.
 */
package com.zenratec.connectplace.geodetection.model.locations;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.collections.ListUtils;
import com.zenratec.connectplace.common.utils.collections.SealList;
import com.zenratec.taskmanager.states.State;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public class LocationResultState implements State {

    private static final String TAG = LocationResultState.class.getSimpleName();

    private GeographicLocation lastLocation;
    /**
     * Each constructor adds all its entries and calls seal as its final step.
     */
    private final SealList<GeographicLocation> locationHistory = new SealList<>();

    public LocationResultState(final GeographicLocation lastLocation) {
        this.lastLocation = lastLocation;

        this.locationHistory.add(lastLocation);
        this.locationHistory.seal();
    }

    /**
     * The history is exactly the given list; lastLocation is not added unless the list already
     * contains it.
     */
    public LocationResultState(final GeographicLocation lastLocation, final List<GeographicLocation> locations) {
        this.lastLocation = lastLocation;

        this.locationHistory.addAll(locations);
        this.locationHistory.seal();
    }

    public LocationResultState(String providerName, Location lastLocation, final List<Location> locations) {
        this.lastLocation = new GeographicLocation(providerName, lastLocation);
        // A null list yields an empty history and null entries are skipped, so the history can be
        // shorter than the input list.
        if(locations != null) {
            for (Location l : locations) {
                if(l != null) {
                    this.locationHistory.add(new GeographicLocation(providerName, l));
                }
            }
        }

        // Logging runs after conversion and prints the raw Location objects, null entries
        // included.
        Logger.d(TAG, "lastLocation: " + lastLocation);
        if(locations != null){
            for (Location currentLocation : locations) {
                Logger.d(TAG, "currentLocation: " + currentLocation);
            }
        }
        this.locationHistory.seal();
    }

    public LocationResultState(String providerName, Location lastLocation) {
        // Builds a one-element list so the history holds just the last location.
        this(providerName, lastLocation, ListUtils.listOf(new Location[]{lastLocation}));
    }

    public LocationResultState(String providerName, LocationResult locationResult) {
        // The LocationResult supplies both the last location and the full batch for the history.
        this(providerName, locationResult.getLastLocation(), locationResult.getLocations());
    }

    public LocationResultState(final String providerName, final double latitude, final double longitude) {
        this(new GeographicLocation(providerName, latitude, longitude));
    }

    public LocationResultState(final String providerName, final double latitude, final double longitude, final long time) {
        this(new GeographicLocation(providerName, latitude, longitude, time));
    }

    /**
     * Timestamp and accuracy come from the last location only, not from the history.
     */
    public long time() {
        return lastLocation.timestamp();
    }

    public float accuracy() {
        return lastLocation.horizontalAccuracy();
    }

    public GeographicLocation lastLocation() {
        return lastLocation;
    }

    public List<GeographicLocation> locationHistory() {
        return this.locationHistory;
    }

    public double distanceTo(GeographicLocation geographicLocation) {
        return this.lastLocation.distanceTo(geographicLocation);
    }

    public double distanceTo(Location location) {
        return this.lastLocation.distanceTo(location);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationResultState)) return false;

        LocationResultState that = (LocationResultState) o;
        // History is ignored: two states with equal last locations are equal whatever their
        // histories.
        return lastLocation.equals(that.lastLocation);
    }

    public boolean samePosition(LocationResultState that) {
        if (that == null) {
            return false;
        } else {
            // Two states with no last location count as the same position, while exactly one
            // missing counts as different.
            if (lastLocation == null) {
                return that.lastLocation == null;
            } else {
                if (that.lastLocation == null) {
                    return false;
                } else {
                    return lastLocation.samePosition(that.lastLocation);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: last location, history count, then each entry; the Parcel constructor reads in
        // this order.
        dest.writeParcelable(lastLocation, flags);
        dest.writeInt(locationHistory.size());
        for (GeographicLocation geographicLocation : locationHistory) {
            dest.writeParcelable(geographicLocation, flags);
        }
    }

    @Override
    public int hashCode() {
        return lastLocation.hashCode();
    }

    @Override
    public String toString() {
        return "LocationResultState [" +
                " lastLocation=" + lastLocation.toString() +
                ", locationHistory=" + locationHistory.toString() +
                " ]";
    }

    /**
     * CREATOR for Parcelable implementation
     */
    public static final Parcelable.Creator<LocationResultState> CREATOR = new Parcelable.Creator<LocationResultState>() {
        public LocationResultState createFromParcel(Parcel in) {
            return new LocationResultState(in);
        }

        public LocationResultState[] newArray(int size) {
            return new LocationResultState[size];
        }
    };

    protected LocationResultState(final Parcel in) {
        // The GeographicLocation class loader is used for every read so the parcelled entries can
        // be rebuilt.
        final ClassLoader classLoader = GeographicLocation.class.getClassLoader();
        final Parcelable lastLocationParcelable = in.readParcelable(classLoader);
        this.lastLocation = ((GeographicLocation) lastLocationParcelable);

        final int size = in.readInt();
        // The count written first bounds the loop; a count of 0 leaves an empty, sealed history.
        for (int i = 0; i < size; i++) {
            final Parcelable geographicLocationParcelable = in.readParcelable(classLoader);
            this.locationHistory.add(((GeographicLocation) geographicLocationParcelable));
        }
        this.locationHistory.seal();
    }
}
