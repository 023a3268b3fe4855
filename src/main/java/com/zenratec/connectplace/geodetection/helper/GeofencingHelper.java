package com.zenratec.connectplace.geodetection.helper;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.geofence.GeofenceInformation;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;

import java.util.List;

public class GeofencingHelper {

  private final static String TAG = GeofencingHelper.class.getSimpleName();


  public static final int GEOFENCE_RADIUS_ADDITIONAL_BORDER = 25;

  /**
   * Builds and returns a GeofencingRequest. Specifies the geofence to be monitored.
   * Also specifies how the geofence notifications are initially triggered.
   */
  public static GeofencingRequest buildGeofenceRequest(Geofence geofence) {
    // With the ENTER initial trigger, a geofence added while the device is already inside it
    // reports an enter event straight away.
    return new GeofencingRequest.Builder().setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER).addGeofence(geofence).build();
  }

  /**
   * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
   * Also specifies how the geofence notifications are initially triggered.
   */
  public static GeofencingRequest buildGeofencesRequest(final List<Geofence> listOfGeofence) {
    // The same initial trigger applies to every geofence in the list.
    return new GeofencingRequest.Builder()
        .setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER)
        .addGeofences(listOfGeofence)
        .build();
  }

  /**
   * Create a geofence from a GeofenceInformation.
   *
   * @param geofenceInformation the information describing the geofence
   * @return Geofence, or null if the parameters are missing or out of range
   */
  public static Geofence buildGeofence(final GeofenceInformation geofenceInformation) {
    Geofence geofence = null;
    try {
      // The builder throws IllegalArgumentException when the id, region or transition types are
      // missing or out of range. That is caught, so callers must handle a null return. The
      // loitering delay of 30000 ms means DWELL fires after 30 seconds inside, and only when the
      // transition types include it.
      geofence = new Geofence.Builder()
          .setRequestId(geofenceInformation.id())
          .setCircularRegion(geofenceInformation.latitude(), geofenceInformation.longitude(), geofenceInformation.radius())
          .setExpirationDuration(Geofence.NEVER_EXPIRE)
          .setNotificationResponsiveness(geofenceInformation.getWaitingTime())
          .setTransitionTypes(geofenceInformation.getGeofenceType())
          .setLoiteringDelay(30000)
          .build();
    } catch (IllegalArgumentException e) {
      Logger.e(TAG, "impossible to create geofence (no parameters or out of range)", e);
    }
    return geofence;
  }
}
