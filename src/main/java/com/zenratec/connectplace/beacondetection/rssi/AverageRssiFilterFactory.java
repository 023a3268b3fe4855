/*
 * Singleton factory reached through AVERAGE_RSSI_FILTER_FACTORY; each call returns a new filter
 * with a 20000 ms window, so beacons never share readings.
 */
package com.zenratec.connectplace.beacondetection.rssi;

/**
 * Creates AverageRssiFilter instances with the default window.
 */
public final class AverageRssiFilterFactory implements RssiFilterFactory {

    public static final RssiFilterFactory AVERAGE_RSSI_FILTER_FACTORY = new AverageRssiFilterFactory();

    private AverageRssiFilterFactory() {
    }

    @Override
    public RssiFilter createRssiFilter() {
        return new AverageRssiFilter(AverageRssiFilter.DEFAULT_SAMPLE_EXPIRATION_MILLISECONDS);
    }
}
