package com.zenratec.util;

/**
 * Distance zone of a beacon, see {@link BleUtils#calculateProximity(double)}.
 */
public enum BEACON_PROXIMITY {
    UNKNOWN,
    IMMEDIATE,
    NEAR,
    FAR
}
