/*
 * One-method listener that is handed a LocationResultState for a location update.
 */
package com.zenratec.connectplace.geodetection.model.interfaces;

import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;

public interface LocationCallback {

    void onLocationUpdate(LocationResultState geographicLocation);
}
