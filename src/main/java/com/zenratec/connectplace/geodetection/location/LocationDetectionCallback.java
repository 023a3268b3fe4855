/*
 * Receives repeated location updates from the fused provider in callback mode. Each result that
 * has a last location becomes a LocationResultState, tagged with the provider name given at
 * construction, and is pushed to the shared StateManager.
 */
package com.zenratec.connectplace.geodetection.location;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public class LocationDetectionCallback extends LocationCallback {
    private static final String TAG = LocationDetectionCallback.class.getSimpleName();

    /**
     * Label attached to every state this callback pushes; it is not checked, so a null passes
     * straight through.
     */
    private final String provider;

    public LocationDetectionCallback(String provider) {
        super();
        this.provider = provider;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        TaskDebugingKt.debugTaskVerbose("locationResult=" + locationResult);
        // Results with no last location are dropped, so every state pushed from here carries a
        // location.
        if (locationResult != null && locationResult.getLastLocation() != null) {
            final LocationResultState locationResultState = new LocationResultState(provider, locationResult);
            Logger.d(TAG, "lastLocation: " + locationResultState.lastLocation());
            StateManager stateManager = StateManager.INSTANCE;
            stateManager.pushState(locationResultState);
        }
    }
}
