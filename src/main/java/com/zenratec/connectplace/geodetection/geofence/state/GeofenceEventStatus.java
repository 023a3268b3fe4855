/*
 * Maps Play Services geofence transition codes to ENTER, DWELL or EXIT;
 * transitionToGeofenceEventStatus scans the constants in declaration order and returns null for a
 * code that matches none.
 */
package com.zenratec.connectplace.geodetection.geofence.state;

import com.google.android.gms.location.Geofence;

public enum GeofenceEventStatus {
  ENTER(Geofence.GEOFENCE_TRANSITION_ENTER),
  DWELL(Geofence.GEOFENCE_TRANSITION_DWELL),
  EXIT(Geofence.GEOFENCE_TRANSITION_EXIT);

  private final int geofenceTransition;

  public static GeofenceEventStatus transitionToGeofenceEventStatus(int geofenceTransition) {
    for (final GeofenceEventStatus geofenceEventStatus : values()) {
      if (geofenceEventStatus.geofenceTransition == geofenceTransition) {
        return geofenceEventStatus;
      }
    }
    return null;
  }

  GeofenceEventStatus(int geofenceTransition) {
    this.geofenceTransition = geofenceTransition;
  }
}
