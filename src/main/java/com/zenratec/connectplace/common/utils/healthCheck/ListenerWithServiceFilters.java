package com.zenratec.connectplace.common.utils.healthCheck;

import com.zenratec.taskmanager.tasks.TaskManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keep a listener and its filters on services
 */
class ListenerWithServiceFilters {

    /**
     * Equality is by listener alone, so the filters play no part in lookup or removal.
     */
    private ProximityHealthCheckListener listener;
    private int[]                        serviceTypes;
    /**
     * Only created when filters exist; every use sits behind hasServiceFilters().
     */
    private Map<Integer, ServiceStatus>  filterServiceMap;

    // CONSTRUCTOR =================================================================================

    /**
     * Constructor
     *
     * @param listener     the listener
     * @param serviceTypes service types returned by filters
     */
    public ListenerWithServiceFilters(ProximityHealthCheckListener listener, int[] serviceTypes) {
        this.serviceTypes = serviceTypes;
        this.listener = listener;


        // An empty array, as from calling with no varargs, counts as no filter.
        if (hasServiceFilters()) {
            this.filterServiceMap = new HashMap<>();
        }
    }

    public ListenerWithServiceFilters(ProximityHealthCheckListener healthCheckListener) {
        this(healthCheckListener, null);
    }

    // GETTER/SETTER ===============================================================================

    boolean hasServiceFilters() {
        return serviceTypes != null && serviceTypes.length != 0;
    }

    int[] getServiceTypes() {
        return serviceTypes;
    }

    ProximityHealthCheckListener getListener() {
        return listener;
    }

    // CHECK SERVICE FILTER ========================================================================

    /**
     * Check if service filter are updated by the update
     *
     * @param serviceUpdate all service types which have been updated
     * @return true if we have to dispatch
     */
    boolean hasServicesToUpdate(int[] serviceUpdate) {
        // Needs non-null serviceTypes, so callers check hasServiceFilters() first. Example: update
        // {4} against filters {2, 4} returns true.
        for (int aServiceUpdate : serviceUpdate) {
            for (int currentServiceType : serviceTypes) {
                if (aServiceUpdate == currentServiceType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Notify the listener
     *
     * @param serviceStatusMap   the updated status map
     * @param updateServiceTypes service types which have been updated
     */
    void notify(Map<Integer, ServiceStatus> serviceStatusMap, int... updateServiceTypes) {
        // A filtered listener is told only when one of its own types changed, and only about its
        // own types.
        if (hasServiceFilters()) {
            if (hasServicesToUpdate(updateServiceTypes)) {
                // we filter on service
                for (int serviceType : serviceTypes) {
                    ServiceStatus serviceStatus = serviceStatusMap.get(serviceType);
                    if (serviceStatus != null) {
                        filterServiceMap.put(serviceType, serviceStatus);
                    } else {
                        filterServiceMap.remove(serviceType);
                    }
                }
                // Nothing is sent while none of the filtered services is registered.
                if (filterServiceMap.size() != 0) {
                    dispatchOnListener(filterServiceMap);
                }
            }
        } else {
            // no filter, we dispatch only if services are registered
            if (serviceStatusMap.size() != 0) {
                dispatchOnListener(serviceStatusMap);
            }
        }
    }

    /**
     * Dispatch on ui thread
     *
     * @param serviceStatusMap the status map to dispatch
     */
    private void dispatchOnListener(final Map<Integer, ServiceStatus> serviceStatusMap) {
        // The callback always runs on the UI thread, after notify has returned.
        TaskManager.INSTANCE.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                listener.onProximityHealthCheckUpdate(new HealthStatus(serviceStatusMap));
            }
        });
    }

    // EQUALS ======================================================================================

    @Override
    public boolean equals(Object o) {
        if (o instanceof ListenerWithServiceFilters) {
            // Lets unregister match using a wrapper without filters; CopyOnWriteArraySet compares
            // with equals only.
            return ((ListenerWithServiceFilters) o).listener.equals(listener);
        }
        return false;
    }
}
