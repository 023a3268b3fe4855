/*
 * Starts repeated location updates from the fused provider. consume first pushes
 * LOCATION_UPDATE_WAITING. If permission allows and the parameters yield a request, it then
 * registers, depending on the detection mode, either a LocationDetectionCallback run on the
 * background looper or a PendingIntent aimed at LocationDetectionReceiver. The registered object
 * is kept in a field so that cancel can later unregister it through a newly obtained client. Both
 * delivery paths end by pushing a LocationResultState to the StateManager.
 */
package com.zenratec.connectplace.geodetection.location;

import android.app.PendingIntent;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.GeodetectionStates;
import com.zenratec.connectplace.geodetection.helper.LocationHelper;
import com.zenratec.connectplace.geodetection.parameters.LocationDetectionParameters;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskConsumer;
import com.zenratec.taskmanager.tasks.TaskManagerKt;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationDetectionTask extends TaskConsumer<LocationDetectionParameters> {
    private static final String TAG = LocationDetectionTask.class.getSimpleName();

    /**
     * Set only in CALLBACK mode and kept so cancel can remove this exact registration; each
     * consume in that mode replaces it.
     */
    private LocationCallback locationCallback;
    /**
     * Set only in BROADCAST mode and used by cancel in the same way.
     */
    private PendingIntent pendingIntent;

    @Override
    public void consume(LocationDetectionParameters locationDetectionParameters) {
        Logger.d(TAG, "consume, locationDetectionParameters=" + locationDetectionParameters);
        final StateManager stateManager = StateManager.INSTANCE;
        // Pushed before the permission check, so the waiting state appears even when no request
        // follows.
        stateManager.pushState(GeodetectionStates.LOCATION_UPDATE_WAITING);
        if (!LocationHelper.isAllowedToGetLocation(applicationContext())) {
            TaskDebugingKt.debugTaskVerbose("Not allowed to get location");
            return;
        }

        String provider = locationDetectionParameters.provider();
        final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext());
        LocationRequest locationRequest = locationDetectionParameters.request(applicationContext());

        Logger.d(TAG, "LocationDetectionTask.consume : " + provider);
        // A null request registers nothing, which leaves only the waiting state pushed.
        if (locationRequest != null) {
            Logger.d(TAG, "Do request");
            switch (locationDetectionParameters.locationDetectionMode()) {
                case CALLBACK:
                    Logger.d(TAG, "CALLBACK");
                    locationCallback = new LocationDetectionCallback(provider);
                    // Callbacks run on the background looper, not on the caller's thread.
                    fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, TaskManagerKt.getBackgroundLooper());
                    break;
                case BROADCAST:
                    Logger.d(TAG, "BROADCAST");
                    pendingIntent = LocationDetectionReceiver.createPendingIntent(applicationContext(), provider);
                    // The PendingIntent's action is the provider name, which the receiver reuses
                    // as the state label.
                    fusedLocationProviderClient.requestLocationUpdates(locationRequest, pendingIntent);
                    break;
                // Any other mode registers nothing.
                default:
                    break;

            }
        }
    }

    /**
     * Removes whatever this instance registered. If consume never registered anything, both fields
     * are null and no call is made; if both modes were used, both checks run and both
     * registrations are removed.
     */
    void cancel() {
        final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext());
        if (pendingIntent != null) {
            fusedLocationProviderClient.removeLocationUpdates(pendingIntent);
        }
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }
}
