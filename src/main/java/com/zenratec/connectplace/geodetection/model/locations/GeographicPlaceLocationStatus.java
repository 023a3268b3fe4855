/*
 * Presence states that GeographicPlaceLocation.updateStatus cycles through per fix.
 */
package com.zenratec.connectplace.geodetection.model.locations;

public enum GeographicPlaceLocationStatus {
    ENTERED, INSIDE, EXITED, OUTSIDE
}
