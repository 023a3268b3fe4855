/*
 * Holds the persisted optin state: one OptinStatus per OPTIN constant, seeded from its default
 * permission, a flag set once all optins have been given, and the web-service sync status. Any
 * change of an optin value moves the sync status to WAITING_FOR_UPLOAD so it is uploaded later.
 */
package com.zenratec.herow.optin;

import com.zenratec.connectplace.common.utils.Reset;

import java.util.HashMap;
import java.util.Map;

public class OptinData implements Reset {

    private boolean allGiven;
    private OPTIN_WS_STATUS wsStatus;
    private Map<OPTIN, OptinStatus> statusAll;

    public OptinData() {
        statusAll = new HashMap<>();
        init();
    }

    private void init() {
        wsStatus = OPTIN_WS_STATUS.DONE;
        allGiven = false;
        statusAll = new HashMap<>();
        for (OPTIN optin : OPTIN.values()) {
            statusAll.put(optin, new OptinStatus(optin, optin.isDefaultPermission()));
        }
    }

    @Override
    public void reset() {
        statusAll.clear();
        init();
    }

    public void updateOptin(OPTIN optin, boolean value) {
        OptinStatus status = statusAll.get(optin);
        // Setting an optin to the value it already has, or passing a type with no entry, leaves
        // the sync status untouched; for example STATUS starts true, so updateOptin(STATUS, true)
        // does nothing.
        if (status != null && status.isValue() != value) {
            status.updateValue(value);
            wsStatus = OPTIN_WS_STATUS.WAITING_FOR_UPLOAD;
        }
    }

    public boolean isAllGiven() {
        return allGiven;
    }

    public void updateAllGiven() {
        allGiven = true;
    }

    public boolean getStatus(OPTIN type) {
        return statusAll.get(type).isValue();
    }

    public OPTIN_WS_STATUS getWsStatus() {
        return wsStatus;
    }

    public void setWsStatus(OPTIN_WS_STATUS wsStatus) {
        this.wsStatus = wsStatus;
    }

    public Map<OPTIN, OptinStatus> getStatusAll() {
        return statusAll;
    }

    @Override
    public String toString() {
        return "OptinData [ allGiven=" + allGiven + ", wsStatus=" + wsStatus + ", statusAll=" + statusAll + "]";
    }
}
