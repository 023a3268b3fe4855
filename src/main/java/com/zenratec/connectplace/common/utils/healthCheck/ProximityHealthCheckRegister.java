package com.zenratec.connectplace.common.utils.healthCheck;

/**
 * An empty errorTypes means all services. The immediate call happens only if a matching service is
 * registered, and runs on the UI thread.
 */
public interface ProximityHealthCheckRegister {

    /**
     * Register a callback to the proximity health check status, can be target by service type
     * We notify immediately the listener
     * @param healthCheckListener The listener to add
     * @param errorTypes Filter on service types
     */
    void registerProximityHealthCheckListener(ProximityHealthCheckListener healthCheckListener, int... errorTypes);

    /**
     * Unregister the callback
     * @param healthCheckListener The listener to remove
     */
    void unregisterProximityHealthCheckListener(ProximityHealthCheckListener healthCheckListener);
}
