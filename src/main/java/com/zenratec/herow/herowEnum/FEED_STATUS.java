/*
 * Names the states of a feed request: in progress, backend or network error, success, or no
 * content.
 */
package com.zenratec.herow.herowEnum;

public enum FEED_STATUS {
    IN_PROGRESS,
    BACKEND_ERROR,
    NO_NETWORK_ERROR,
    BACKEND_SUCCESS,
    NO_CONTENT
}
