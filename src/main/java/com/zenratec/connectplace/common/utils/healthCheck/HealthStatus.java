package com.zenratec.connectplace.common.utils.healthCheck;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a {@link ProximityHealthCheckListener} receives: the status of each service, by service
 * type. It is a copy taken when the update was dispatched, so later changes do not show here.
 */
public class HealthStatus {

    private final Map<Integer, ServiceStatus> serviceStatusMap = new HashMap<>();

    public HealthStatus(Map<Integer, ServiceStatus> serviceStatusMap) {
        for (Map.Entry<Integer, ServiceStatus> entry : serviceStatusMap.entrySet()) {
            ServiceStatus copy = new ServiceStatus(entry.getValue().getType());
            for (Status status : entry.getValue().getStatusList()) {
                copy.addStatus(status);
            }
            this.serviceStatusMap.put(entry.getKey(), copy);
        }
    }

    /**
     * @return the status of each service, by service type
     */
    public Map<Integer, ServiceStatus> getServiceStatusMap() {
        return Collections.unmodifiableMap(serviceStatusMap);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("HealthStatus [");
        for (ServiceStatus serviceStatus : serviceStatusMap.values()) {
            builder.append(" service ").append(serviceStatus.getType()).append(": ").append(serviceStatus.getStatusList());
        }
        return builder.append(" ]").toString();
    }
}
