/*
 * Keeps, per service type, a list of active error statuses and pushes updates to registered
 * listeners. An error code maps to its service type by integer division by ten. Reporting a
 * service down adds a status and notifies, while reporting errors up removes matching statuses and
 * notifies once per affected type. Listeners are wrapped in ListenerWithServiceFilters, which
 * filters by type and dispatches on the UI thread. Mutating methods are synchronized on the
 * manager, and the listener set is copy-on-write.
 */
package com.zenratec.connectplace.common.utils.healthCheck;

import com.zenratec.connectplace.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the status of the proximity services and notifies the registered listeners
 */
public class ProximityHealthCheckManager implements ProximityHealthCheckRegister {

    private static final String TAG = "ProximityHealthCheckManager";

    private final Set<ListenerWithServiceFilters> healthCheckListeners;
    private final Map<Integer, ServiceStatus>     serviceStatusMap;


    // CONSTRUCTOR =================================================================================

    public ProximityHealthCheckManager() {
        serviceStatusMap = new HashMap<>();
        // CopyOnWriteArraySet decides membership with equals, and the wrapper compares only its
        // listener, so each listener is held at most once whatever its filters.
        healthCheckListeners = new CopyOnWriteArraySet<>();
    }

    // GETTER/SETTER ===============================================================================

    protected Map<Integer, ServiceStatus> getServiceStatusMap() {
        // Returns the live map rather than a copy, so subclasses share state with the synchronized
        // methods.
        return serviceStatusMap;
    }

    protected Set<ListenerWithServiceFilters> getHealthCheckListeners() {
        return this.healthCheckListeners;
    }

    // REGISTER ====================================================================================

    @Override
    public synchronized void registerProximityHealthCheckListener(ProximityHealthCheckListener healthCheckListener, int... serviceTypes) {
        // Passing the filter types as the updated types makes a filtered wrapper treat all its
        // types as changed, so it receives the current matching subset; an unfiltered wrapper
        // receives the whole map if it is not empty. If an equal listener is already held, it is
        // still notified, but the set keeps the earlier wrapper and its filters.
        Logger.d(TAG, "registerProximityHealthCheckListener %d", serviceStatusMap.size());
        // we wrap the listener
        ListenerWithServiceFilters listenerWithServiceFilters = new ListenerWithServiceFilters(healthCheckListener, serviceTypes);
        // we notify the listener of the current status
        listenerWithServiceFilters.notify(serviceStatusMap, serviceTypes);
        // we add the listener
        healthCheckListeners.add(listenerWithServiceFilters);
    }

    @Override
    public synchronized void unregisterProximityHealthCheckListener(ProximityHealthCheckListener healthCheckListener) {
        // The temporary wrapper has no filters; removal works because equals compares only the
        // listener.
        healthCheckListeners.remove(new ListenerWithServiceFilters(healthCheckListener));
    }

    /**
     * Register a service
     *
     * @param service the service type
     * @return the registered ServiceStatus
     */
    public synchronized ServiceStatus registerService(int service) {
        ServiceStatus serviceStatus = serviceStatusMap.get(service);
        if (serviceStatus == null) {
            serviceStatus = new ServiceStatus(service);
            serviceStatusMap.put(service, serviceStatus);
        }
        return serviceStatus;
    }

    // ERROR ========================================================================================

    /**
     * Return the service type from error code
     * By convention, service type = error / 10
     *
     * @param error the error code
     * @return the service type
     */
    int getServiceTypeFromErrorCode(int error) {
        // Integer division drops the last digit, e.g. error 42 gives type 4 and error 7 gives type
        // 0.
        return (error / 10);
    }

    /**
     * Return the service status for the error code, registering the service if needed
     */
    ServiceStatus selectServiceStatus(int error) {
        return registerService(getServiceTypeFromErrorCode(error));
    }

    /**
     * Notify the listeners about the updated service types
     */
    void notifyListeners(int... serviceType) {
        // Iteration runs over a snapshot, so listeners added or removed during dispatch don't
        // affect this pass.
        for (ListenerWithServiceFilters listenerWithServiceFilters : healthCheckListeners) {
            listenerWithServiceFilters.notify(serviceStatusMap, serviceType);
        }
    }

    /**
     * @param error            detail key error
     * @param errorDescription error
     */
    public synchronized void onProximityServiceDown(int error, String errorDescription) {
        Status status = new Status(error, errorDescription);

        ServiceStatus serviceStatus = selectServiceStatus(error);
        if (serviceStatus == null) {
            Logger.e(TAG, "we don't find any service associated to this status %d", error);
        } else {
            serviceStatus.addStatus(status);
            Logger.d(TAG, "onProximityServiceDown - error %s", errorDescription);
            notifyListeners(serviceStatus.getType());
        }
    }

    /**
     * @param errors to remove
     */
    public synchronized void onProximityServiceUp(int... errors) {
        // Nothing happens while no service is registered, so errors cleared before any down report
        // are ignored.
        if (serviceStatusMap.size() != 0) {
            List<Integer> serviceNotified = new ArrayList<>();

            for (int error : errors) {
                Logger.d(TAG, "onProximityServiceUp - type %s", error);
                // An error for an unknown type registers that type as a side effect. A status is
                // removed only when its service currently holds at least one status.
                ServiceStatus serviceStatus = selectServiceStatus(error);
                if (serviceStatus.isDown()) {
                    serviceStatus.removeStatus(error);
                    // Each type is kept once, e.g. errors 41, 42 and 53 on down services give
                    // types 4 and 5.
                    if (!serviceNotified.contains(serviceStatus.getType())) {
                        serviceNotified.add(serviceStatus.getType());
                    }
                }
            }

            if (serviceNotified.size() != 0) {
                int[] toNotify = new int[serviceNotified.size()];

                for (int i = 0; i < serviceNotified.size(); i++) {
                    toNotify[i] = serviceNotified.get(i);
                }

                // Listeners get one notification covering all affected types rather than one per
                // error.
                notifyListeners(toNotify);
            }
        }
    }

    public synchronized boolean isServiceRegistered(int service) {
        return serviceStatusMap.containsKey(service);
    }

}
