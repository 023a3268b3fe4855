/*
 * Connectivity categories, each with a fixed integer from -1 for UNKNOWN to 4 for WIFI, read
 * through value().
 */
package com.zenratec.connectplace.common.utils.network;

public enum ConnectivityType {
    UNKNOWN(-1),
    OFFLINE(0),
    MOBILE_2G(1),
    MOBILE_3G(2),
    MOBILE_4G(3),
    WIFI(4);

    private final int value;

    ConnectivityType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
