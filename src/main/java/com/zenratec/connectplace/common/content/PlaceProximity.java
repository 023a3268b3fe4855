package com.zenratec.connectplace.common.content;

/**
 * {@hide}
 **/
public class PlaceProximity {

    /**
     * Ordered from the closest to the farthest. Ordinals are written to parcels and read back
     * with values(), so the order must not change.
     */
    public enum PLACE_PROXIMITY {
        IMMEDIATE,
        NEAR,
        FAR,
        UNKNOWN
    }

    /**
     * Distance in meters. -1 (unknown) and distances beyond 30 give UNKNOWN.
     */
    public static PLACE_PROXIMITY estimateProximity(double distance) {
        if (distance == -1) {
            return PLACE_PROXIMITY.UNKNOWN;
        } else if (distance <= 0.5) {
            return PLACE_PROXIMITY.IMMEDIATE;
        } else if (distance <= 2) {
            return PLACE_PROXIMITY.NEAR;
        } else if (distance <= 30) {
            return PLACE_PROXIMITY.FAR;
        }
        return PLACE_PROXIMITY.UNKNOWN;
    }
}
