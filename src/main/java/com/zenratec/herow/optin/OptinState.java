/*
 * Pairs a phone id with a list of optin statuses so both can be sent or logged together; the list
 * is kept as given, not copied.
 */
package com.zenratec.herow.optin;

import java.util.List;

public class OptinState {

    private String  phoneId;
    private List<OptinStatus> optins;

    public OptinState(String phoneId, List<OptinStatus> optins) {
        this.phoneId = phoneId;
        this.optins = optins;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public List<OptinStatus> getOptins() {
        return optins;
    }

    @Override
    public String toString() {
        return "OptinState [ phoneId='" + phoneId + "', optins=" + optins + " ]";
    }
}
