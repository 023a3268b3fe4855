/*
 * Handles location delivery in broadcast mode. createPendingIntent builds the PendingIntent that
 * LocationDetectionTask gives to the fused provider, and onReceive unpacks the LocationResult from
 * each broadcast and pushes it as a LocationResultState. The intent action carries the provider
 * name, so it also serves as the state label when the broadcast arrives.
 */
package com.zenratec.connectplace.geodetection.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.states.StateManager;
import com.google.android.gms.location.LocationResult;

public class LocationDetectionReceiver extends BroadcastReceiver {

    public static PendingIntent createPendingIntent(final Context context, final String name) {
        Intent intent = new Intent(context, LocationDetectionReceiver.class);
        // The name becomes the action so that it comes back with the broadcast and labels the
        // result in onReceive; a null name throws on hashCode below.
        intent.setAction(name);
        // The request code is derived from the name, so different names give separate
        // PendingIntents; FLAG_CANCEL_CURRENT cancels an existing one for the same name before a
        // new one is created.
        return PendingIntent.getBroadcast(context, name.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // The class loader must be set before the extras are read, or the LocationResult parcel
        // may not unpack.
        intent.setExtrasClassLoader(LocationResult.class.getClassLoader());
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            // Broadcasts with no action or no last location are ignored.
            if (locationResult != null && locationResult.getLastLocation() != null && action != null) {
                final LocationResultState locationResultState = new LocationResultState(action, locationResult);
                StateManager stateManager = StateManager.INSTANCE;
                stateManager.pushState(locationResultState);
            }
        }
    }
}
