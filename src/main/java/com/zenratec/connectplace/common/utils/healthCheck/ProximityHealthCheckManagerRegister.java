package com.zenratec.connectplace.common.utils.healthCheck;

/**
 * Implemented by the parts that report their health to a {@link ProximityHealthCheckManager}.
 */
public interface ProximityHealthCheckManagerRegister {

    void setProximityHealthCheckManager(ProximityHealthCheckManager proximityHealthCheckManager);
}
