/*
 * Reports whether Wi-Fi is switched off, as read from the system WifiManager, to a shared
 * ProximityHealthCheckManager under service type 4, the same value the location checks register.
 * After setProximityHealthCheckManager attaches and registers a manager, each isDisabled call puts
 * status code 47 down when Wi-Fi is off and back up when it is on.
 */
package com.zenratec.connectplace.common.utils.healthCheck.managers;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManager;
import com.zenratec.connectplace.common.utils.healthCheck.ProximityHealthCheckManagerRegister;

public class WifiHealthCheckManager implements ProximityHealthCheckManagerRegister {

    private static final String TAG = "LocationHealthCheckManager";
    private final WifiManager wifiManager;
    private ProximityHealthCheckManager proximityHealthCheckManager;

    static final int SERVICE_TYPE = 4;
    static final int STATUS_WIFI_DISABLE = 47;

    public WifiHealthCheckManager(Context context) {
        // The service is looked up through the application context, so this object does not keep
        // the caller's context.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isDisabled() {
        // Only the on/off state of the radio is read, not whether a network is actually joined.
        boolean isWifiDisable = !wifiManager.isWifiEnabled();
        if(proximityHealthCheckManager!=null){
            if(isWifiDisable){
                final String message = "the wifi is disabled, the geofencing may not working as expected";
                Logger.d(TAG, message);
                proximityHealthCheckManager.onProximityServiceDown(STATUS_WIFI_DISABLE, message);
            }
            else{
                proximityHealthCheckManager.onProximityServiceUp(STATUS_WIFI_DISABLE);
            }
        }
        return isWifiDisable;
    }

    @Override
    public void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager) {
        this.proximityHealthCheckManager = proximityHealthCheckManager;
        if (proximityHealthCheckManager != null) {
            proximityHealthCheckManager.registerService(SERVICE_TYPE);
        }
    }
}
