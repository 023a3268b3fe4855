package com.zenratec.connectplace.common.utils.healthCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the active error statuses of one service type; the service counts as down while any
 * remain.
 */
public class ServiceStatus {

    private int type;
    private List<Status> statusList;

    /**
     * Constructor
     *
     * @param type the service type
     */
    public ServiceStatus(int type) {
        this.type = type;
        this.statusList = new ArrayList<>();
    }

    // GETTER/SETTER ===============================================================================

    public int getType() {
        return type;
    }

    public boolean isDown() {
        return statusList.size() != 0;
    }

    public List<Status> getStatusList() {
        return statusList;
    }

    public void addStatus(Status status) {
        // Duplicates, as judged by Status.equals, are kept only once.
        if (!statusList.contains(status)) {
            statusList.add(status);
        }
    }

    /**
     * Check if the service have this status type in his behavior
     *
     * @param errorCode the errorCode to check
     * @return true if service has this status, false instead
     */
    public boolean containsStatus(int errorCode) {
        // The probe has a null description, so matching relies on Status.equals comparing the
        // error code alone.
        return statusList.contains(new Status(errorCode, null));
    }

    /**
     * Remove the corresponding status type to make service up
     *
     * @param error the corresponding error
     */
    public void removeStatus(int error) {
        // Removes one match; addStatus keeps at most one per status.
        statusList.remove(new Status(error, null));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ServiceStatus) {
            ServiceStatus otherStatus = (ServiceStatus) o;
            // Equal by type only; the status lists are not compared.
            return otherStatus.getType() == type;
        } else {
            return false;
        }
    }
}
