/*
 * Re-runs the place status and nearest-place computation against the latest location in
 * LocationHistoric, and does nothing when the history is empty. The GeofenceOperation that
 * update() returns is not used here.
 */
package com.zenratec.connectplace.geodetection.places;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.taskmanager.tasks.TaskNeutral;

public class GeographicPlaceLocationUpdateTask extends TaskNeutral {

    @Override
    public void execute() {

        GeographicLocation lastGeographicLocation = LocationHistoric.INSTANCE.lastLocation();

        if (lastGeographicLocation != null) {
            GeographicPlaceLocationManager.INSTANCE.update(lastGeographicLocation);
        }
    }
}
