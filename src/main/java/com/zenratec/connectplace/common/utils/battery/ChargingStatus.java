/*
 * Enumerates the charging states, each holding a fixed integer code, from 0 for not charging to 3
 * for wireless, which value() returns.
 */
package com.zenratec.connectplace.common.utils.battery;

public enum ChargingStatus {
    NOT_CHARGING(0),
    CHARGING_PLUGGED_AC(1),
    CHARGING_PLUGGED_USB(2),
    CHARGING_PLUGGED_WIRELESS(3);

    private final int value;

    ChargingStatus(final int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
