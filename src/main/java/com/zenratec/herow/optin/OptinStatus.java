/*
 * Records whether one optin type is granted; both fields are marked for Gson exposure, and
 * updateValue changes the value in place so the owning map sees it.
 */
package com.zenratec.herow.optin;

import com.google.gson.annotations.Expose;

public class OptinStatus {

    @Expose
    private OPTIN type;

    @Expose
    private boolean value;

    public OptinStatus(OPTIN type, boolean value) {
        this.type = type;
        this.value = value;
    }

    public OPTIN getType() {
        return type;
    }

    public boolean isValue() {
        return value;
    }

    public void updateValue(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "OptinStatus [ type=" + type + ", value=" + value + " ]";
    }
}
