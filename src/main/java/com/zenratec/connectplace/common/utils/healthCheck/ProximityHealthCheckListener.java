package com.zenratec.connectplace.common.utils.healthCheck;

/**
 * Called on the UI thread with the status of the services the listener registered for.
 */
public interface ProximityHealthCheckListener {

    void onProximityHealthCheckUpdate(HealthStatus healthStatus);
}
