package com.zenratec.connectplace.common.content.detection;

import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;

/**
 * {@hide}
 **/
public interface DetectionManager<P> extends ParameterUpdater<P>, AppStateListener, ProximityHealthCheckManagerRegister {

    /**
     * The listener gets the places this manager detects while the app is in foreground.
     */
    void registerPlaceInProximityInForeground(PlaceInProximityInForeground placeInProximityInForeground);

    /**
     * The listener gets the places this manager detects while the app is in background.
     */
    void registerPlaceInProximityInBackground(PlaceInProximityInBackground placeInProximityInBackground);
}
