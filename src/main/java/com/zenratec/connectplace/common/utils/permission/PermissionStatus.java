package com.zenratec.connectplace.common.utils.permission;

/**
 * The status of a given permission
 */
public enum PermissionStatus {
    /**
     * The permission has not been requested yet
     */
    NEVER_REQUESTED,
    /**
     * The permission is requesting by the application
     */
    REQUESTING,
    /**
     * The permission has been granted only on foreground
     */
    GRANTED_ON_FOREGROUND,
    /**
     * The permission has been granted on foreground and background
     */
    GRANTED,
    /**
     * The permission is already requested but has been denied
     */
    ALREADY_REQUESTED_BUT_DENIED
}
