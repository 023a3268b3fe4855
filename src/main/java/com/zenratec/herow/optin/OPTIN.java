package com.zenratec.herow.optin;

/**
 * <b>OPTIN </b>
 * <p/>
 * <p>
 * Represent an enum's communication between SDK and user.
 */
public enum OPTIN {
    /**
     * send the userInfo to the Herow server
     */
    USER_DATA,

    /**
     * store the user status
     */
    STATUS(true);

    /**
     * OptinData seeds each status from this value. STATUS starts authorised and USER_DATA does
     * not.
     */
    private boolean defaultPermission;

    /**
     * This optin is considered NOT AUTHORISED by default.
     */
    OPTIN() {
        this(false);
    }

    /**
     * Enum representing a type of permission
     *
     * @param defaultPermission default authorization of optin
     */
    OPTIN(boolean defaultPermission) {
        this.defaultPermission = defaultPermission;
    }

    public boolean isDefaultPermission() {
        return defaultPermission;
    }
}
