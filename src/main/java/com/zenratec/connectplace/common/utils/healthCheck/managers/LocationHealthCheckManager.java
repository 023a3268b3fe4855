/*
 * Reports whether system location is off on Android 6 and later, using LocationUtils, to a shared
 * ProximityHealthCheckManager under service type 4, the same value the permission and Wi-Fi checks
 * register. setProximityHealthCheckManager attaches and registers the manager. Each isDisabled
 * call then reads the setting and moves status code 43 down or up to match.
 */
package com.zenratec.connectplace.common.utils.healthCheck.managers;

import android.content.Context;

import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.LocationUtils;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;

public class LocationHealthCheckManager implements ProximityHealthCheckManagerRegister {

    private static final String TAG = "LocationHealthCheckManager";
    private Context context;
    private ProximityHealthCheckManager proximityHealthCheckManager;

    static final int SERVICE_TYPE = 4;
    static final int STATUS_LOCATION_DISABLE = 43;

    public LocationHealthCheckManager(Context context) {
        // Keeping the application context means this object does not hold on to the caller's
        // context, such as an activity, for as long as it lives.
        this.context = context.getApplicationContext();
    }

    /**
     * Below Marshmallow the check is skipped: false is returned and nothing is reported, so code
     * 43 is never raised on those versions.
     */
    public boolean isDisabled() {
        if ( AndroidVersions.atLeastMarshmallow ) {
            boolean isLocationDisabled = LocationUtils.isDisabled(context);
            if(proximityHealthCheckManager != null) {
                if (isLocationDisabled) {
                    final String message = "The network provider is disable, check your Location and WIFI settings. They are needed from Android 6 to use locations services.";
                    Logger.d(TAG, message);
                    proximityHealthCheckManager.onProximityServiceDown(STATUS_LOCATION_DISABLE, message);
                } else {
                    proximityHealthCheckManager.onProximityServiceUp(STATUS_LOCATION_DISABLE);
                }
            }
            // The result is returned whether or not a manager is attached.
            return isLocationDisabled;
        }
        return false;
    }

    protected ProximityHealthCheckManager getProximityErrorGroup() {
        return proximityHealthCheckManager;
    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {
        this.proximityHealthCheckManager = proximityHealthCheckManager;
        if (proximityHealthCheckManager != null) {
            proximityHealthCheckManager.registerService(SERVICE_TYPE);
        }
    }
}
