/*
 * Process-wide registry that fans out each LocationResultState to every registered
 * LocationCallback, with register, unregister and dispatch all synchronized on the callback list.
 */
package com.zenratec.connectplace.geodetection.model.locations;

import com.zenratec.connectplace.geodetection.model.interfaces.LocationCallback;

import java.util.ArrayList;
import java.util.List;

public class LocationCallbackManager {

     private static final String TAG = LocationCallbackManager.class.getSimpleName();

    public static final LocationCallbackManager INSTANCE = new LocationCallbackManager();

    private final List<LocationCallback> locationCallbacks = new ArrayList<>();

    private LocationCallbackManager() {
    }

    public void registerLocationCallback(LocationCallback locationCallback) {
        synchronized (locationCallbacks) {
            // Duplicates, judged by equals, are ignored, so each callback is notified once per
            // result.
            if (!locationCallbacks.contains(locationCallback)) {
                locationCallbacks.add(locationCallback);
            }
        }
    }

    public void unregisterLocationCallback(LocationCallback locationCallback) {
        synchronized (locationCallbacks) {
            locationCallbacks.remove(locationCallback);
        }
    }

    public void fireGeographicLocationResult(LocationResultState locationResultState) {

        synchronized (locationCallbacks) {
            // Callbacks run on the caller's thread while the lock is held; iterating a copy lets a
            // callback register or unregister on the same thread without a
            // ConcurrentModificationException, while other threads wait until dispatch ends.
            for (LocationCallback locationCallback : new ArrayList<>(locationCallbacks)) {
                locationCallback.onLocationUpdate(locationResultState);
            }
        }
    }

}
