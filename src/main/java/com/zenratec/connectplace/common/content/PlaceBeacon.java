package com.zenratec.connectplace.common.content;

/**
 * {@hide}
 **/
public interface PlaceBeacon extends Place {

    /**
     * Signal strength of the last detection, in dBm. A higher value means a closer beacon.
     */
    int getRssi();
}
