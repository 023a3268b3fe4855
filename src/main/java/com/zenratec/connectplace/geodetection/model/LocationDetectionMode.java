package com.zenratec.connectplace.geodetection.model;

/**
 * Selects how location changes reach the caller: callback or broadcast.
 */
public enum  LocationDetectionMode {
    /**
     * The SDK notifies the caller of location changes by using the callback.
     */
    CALLBACK,
    /**
     * The SDK notifies the caller of location changes by sending the broadcast.
     */
    BROADCAST,
}
