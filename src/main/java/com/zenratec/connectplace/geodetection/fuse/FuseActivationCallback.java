package com.zenratec.connectplace.geodetection.fuse;

/**
 * The three arguments match the fields of FuseParametersState.
 */
public interface FuseActivationCallback {
    /**
     * Called when the system is disactivated temporarily
     * @param maxAuthorizedUpdates number of location updates that triggered the fuse deactivation
     * @param currentUpdatesTimer time accumulated between the counted location updates
     * @param newAuthorisedTimestamp Timestamp when the fuse will be disactivated
     */
    void onFuseActivated(int maxAuthorizedUpdates, long currentUpdatesTimer, long newAuthorisedTimestamp);
}
