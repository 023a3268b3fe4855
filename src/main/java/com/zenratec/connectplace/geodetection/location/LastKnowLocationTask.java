/*
 * Fetches the device's most recent cached location from the fused location provider and, when
 * there is one, publishes it as a LocationResultState to the shared StateManager. consume checks
 * permission, stores the provider name from its parameters and then registers this object as the
 * success listener. onSuccess runs later and reads that stored name, so the field must be set
 * before the request is issued.
 */
package com.zenratec.connectplace.geodetection.location;

import android.location.Location;
import android.text.TextUtils;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.helper.LocationHelper;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.geodetection.parameters.StringParameters;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskConsumer;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class LastKnowLocationTask extends TaskConsumer<StringParameters> implements OnSuccessListener<Location> {
    private static final String TAG = LastKnowLocationTask.class.getSimpleName();
    /**
     * Written in consume and read asynchronously in onSuccess; a null or empty value makes
     * onSuccess fall back to a fixed label.
     */
    private String provider;

    @Override
    public void consume(StringParameters parameters) {
        // Without location permission nothing is requested and no state is ever pushed.
        if (!LocationHelper.isAllowedToGetLocation(applicationContext())) {
            return;
        }
        provider = parameters.getProvider();
        Logger.d(TAG, "Last known location task");
        LocationServices.getFusedLocationProviderClient(applicationContext())
                .getLastLocation()
                .addOnSuccessListener(this);
    }

    @Override
    public void onSuccess(Location location) {
        // getLastLocation can succeed with a null location when no cached fix exists, and then
        // nothing is pushed.
        if (location != null) {
            Logger.d(TAG, "location: " + location);
            String name = !TextUtils.isEmpty(provider) ? provider : "background_last_known_provider";
            LocationResultState state = new LocationResultState(name, location);
            StateManager.INSTANCE.pushState(state);
        }
    }
}
