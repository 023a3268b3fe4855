package com.zenratec.connectplace.beacondetection.rssi;

/**
 * Creates one RssiFilter per tracked beacon.
 */
public interface RssiFilterFactory {

    RssiFilter createRssiFilter();
}
