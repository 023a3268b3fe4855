/*
 * Lets a component accept a NetworkCallback to notify on network errors.
 */
package com.zenratec.herow.detection.model;

public interface NetworkCallbackRegister {
    void registerNetworkCallback(NetworkCallback networkCallback);
}
