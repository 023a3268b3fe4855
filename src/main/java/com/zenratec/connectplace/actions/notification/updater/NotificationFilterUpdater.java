package com.zenratec.connectplace.actions.notification.updater;

import com.google.gson.JsonObject;

/**
 * One server strategy: the name of a stocked filter to activate, and its parameters.
 */
public class NotificationFilterUpdater {

    private String filterName;
    private JsonObject filterParameters;

    public NotificationFilterUpdater() {
    }

    public NotificationFilterUpdater(String filterName, JsonObject filterParameters) {
        this.filterName = filterName;
        this.filterParameters = filterParameters;
    }

    public String getFilterName() {
        return filterName;
    }

    /**
     * May be null; the filter then keeps its parameters.
     */
    public JsonObject getFilterParameters() {
        return filterParameters;
    }

    @Override
    public String toString() {
        return "NotificationFilterUpdater [ filterName=" + filterName + ", filterParameters=" + filterParameters + " ]";
    }
}
