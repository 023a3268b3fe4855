/*
 * One shared record of the geofences last registered. GeofenceOperation reads it to work out its
 * difference and replaces it wholesale after each add, removal or failure.
 */
package com.zenratec.connectplace.geodetection.geofence;

import com.zenratec.connectplace.common.utils.Logger;

import java.util.HashSet;
import java.util.Set;

public class GeofencesHolder {

    private static final String TAG = GeofencesHolder.class.getSimpleName();

    public static final GeofencesHolder INSTANCE = new GeofencesHolder();

    final Set<GeofenceInformation> currentGeofences = new HashSet<>();

    private GeofencesHolder() {
        // private constructor
    }

    /**
     * The contents are cleared and refilled, so callers holding a reference to currentGeofences
     * see the new contents.
     */
    void updateCurrent(Set<GeofenceInformation> newCurrent) {

        Logger.d(TAG, "updateCurrent: newCurrent=" + newCurrent);

        currentGeofences.clear();
        currentGeofences.addAll(newCurrent);
    }
}
