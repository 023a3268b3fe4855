package com.zenratec.util.connection;

/**
 * The networks a transfer may use. The names are the values the server sends.
 */
public enum Network {
    /** any connected network */
    ALL,
    /** Wi-Fi only */
    WIFI
}
