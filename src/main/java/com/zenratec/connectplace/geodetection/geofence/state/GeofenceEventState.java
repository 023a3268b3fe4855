/*
 * Immutable pairing of the geofence location that fired an event with the transition kind, carried
 * as a task-manager State. It crosses Parcels by writing the location as a Parcelable and the
 * status as its enum name, and CREATOR reads them back in that same order. Equality and hashing
 * combine both fields, so two events match only when location and transition both match.
 */
package com.zenratec.connectplace.geodetection.geofence.state;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.taskmanager.states.State;

/**
 * GeofenceEventState contains 2 info :
 * {@link #triggerLocation} witch is the geofence which trigger the event and
 * {@link #geofenceEventStatus} witch is {@link GeofenceEventStatus}
 */
public class GeofenceEventState implements State {


  private final GeographicLocation triggerLocation;
  private final GeofenceEventStatus geofenceEventStatus;

  /**
   * @param triggerLocation     geofence's GeographicLocation which trigger the event
   * @param geofenceEventStatus the event's state (ENTER, EXIT or DWELL)
   */
  public GeofenceEventState(GeographicLocation triggerLocation, GeofenceEventStatus geofenceEventStatus) {
    this.triggerLocation = triggerLocation;
    this.geofenceEventStatus = geofenceEventStatus;
  }

  public GeographicLocation getTriggerLocation() {
    return triggerLocation;
  }

  public GeofenceEventStatus getGeofenceEventStatus() {
    return geofenceEventStatus;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match createFromParcel: location first, then the status name.
    dest.writeParcelable(triggerLocation, flags);
    dest.writeString(geofenceEventStatus.name());
  }

  public static final Parcelable.Creator<GeofenceEventState> CREATOR = new Parcelable.Creator<GeofenceEventState>() {
    public GeofenceEventState createFromParcel(Parcel read) {

      GeographicLocation geographicLocation
          = read.readParcelable(GeographicLocation.class.getClassLoader());

      // valueOf rebuilds the constant from its name; a string matching no constant throws
      // IllegalArgumentException.
      GeofenceEventStatus geofenceEventStatus = GeofenceEventStatus.valueOf(read.readString());

      return new GeofenceEventState(geographicLocation, geofenceEventStatus);
    }

    public GeofenceEventState[] newArray(int size) {
      return new GeofenceEventState[size];
    }
  };

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GeofenceEventState)) {
      return false;
    }

    final GeofenceEventState other = (GeofenceEventState) obj;
    // Both fields are dereferenced here and in hashCode, so these methods expect non-null fields.
    return triggerLocation.equals(other.triggerLocation) && geofenceEventStatus.equals(other.geofenceEventStatus);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = triggerLocation.hashCode();
    // Example: a location hash of 10 with DWELL (ordinal 1) gives 31 * 10 + 1 = 311.
    result = prime * result + geofenceEventStatus.ordinal();
    return result;
  }

  @Override
  public String toString() {
    return "GeofenceEventState [ triggerLocation=" + triggerLocation + ", geofenceEventStatus=" + geofenceEventStatus + " ]";
  }
}
