package com.zenratec.herow.optin;

/**
 * <b>OPTIN_WS</b><p></p>
 * Represent a webservice type.
 */
public enum OPTIN_WS {

    /**
     * Usage to update user status
     */
    STATE,

    /**
     * Usage to delete users data
     */
    DELETE,

    /**
     * Usage to extract user data
     */
    EXPORT,
}
