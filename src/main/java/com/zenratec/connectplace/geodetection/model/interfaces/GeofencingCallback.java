/*
 * Implemented by callers to receive a geofencing event: the GeographicLocation involved and its
 * GeofenceEventStatus.
 */
package com.zenratec.connectplace.geodetection.model.interfaces;

import com.zenratec.connectplace.geodetection.geofence.state.GeofenceEventStatus;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;

public interface GeofencingCallback {

    void onGeofencingEvent(GeographicLocation geographicLocation, GeofenceEventStatus event);
}
