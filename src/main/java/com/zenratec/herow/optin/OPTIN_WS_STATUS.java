package com.zenratec.herow.optin;

/**
 * <b>OPTIN_WS_STATUS</b>
 * <p>
 * Internal type to check if optin is ok on webservice part.
 */
public enum OPTIN_WS_STATUS {

    /**
     * Indicate that optin is in progress
     */
    IN_PROGRESS,

    /**
     * Indicate the optin is done
     */
    DONE,

    /**
     * Indicate that the herow server did not receive data:
     * app and server are not synchronized, so the new change has to be uploaded
     */
    WAITING_FOR_UPLOAD
}
