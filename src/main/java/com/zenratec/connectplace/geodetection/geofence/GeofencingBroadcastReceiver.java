/*
 * Handles broadcasts from the PendingIntent built in GeofenceOperation. It ignores an event that
 * is missing, carries an error or has no triggering location. The triggering location is still
 * pushed as a location result when the transition maps to no GeofenceEventStatus. Both states are
 * tagged with the "geofence_provider" source.
 */
package com.zenratec.connectplace.geodetection.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.geofence.state.GeofenceEventState;
import com.zenratec.connectplace.geodetection.geofence.state.GeofenceEventStatus;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.states.StateManager;
import com.google.android.gms.location.GeofencingEvent;

/**
 * This GeofencingBroadcastReceiver receives geofencing events from the location
 * services and pushes the matching geofence event and location states.
 */
public class GeofencingBroadcastReceiver extends BroadcastReceiver {

    private final static String TAG = "GeofencingBroadcastRec.";
    /**
     * Set as the action of the intent inside GeofenceOperation's PendingIntent. onReceive itself
     * never checks it.
     */
    public static final String ACTION_RECEIVE_GEOFENCE = "com.zenratec.connectplace.geodetection.action.RECEIVE_GEOFENCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        Logger.d(TAG, "geofencingEvent=" + geofencingEvent);
        if (geofencingEvent != null) {
            Logger.d(TAG, "geofencingEvent.hasError()=" + geofencingEvent.hasError());
        }

        if (geofencingEvent != null && !geofencingEvent.hasError()) {
            Location location = geofencingEvent.getTriggeringLocation();
            Logger.d(TAG, "location=" + location);
            if (location != null) {

                GeofenceEventStatus geofenceTransition = GeofenceEventStatus.transitionToGeofenceEventStatus(geofencingEvent.getGeofenceTransition());
                // A null status means the transition has no matching GeofenceEventStatus, so no
                // event state is pushed.
                if (geofenceTransition != null) {
                    Logger.d(TAG, "geofenceEventStatus=" + geofenceTransition);
                    GeographicLocation geographicLocation = new GeographicLocation("geofence_provider", location);
                    // GeofenceCallbackTask obtains this same state type and hands it on to its
                    // callbacks.
                    StateManager.INSTANCE.pushState(new GeofenceEventState(geographicLocation, geofenceTransition));
                }

                // Push the triggering location as a location result
                LocationResultState state = new LocationResultState("geofence_provider", location);
                StateManager.INSTANCE.pushState(state);
            }
        }
    }
}
