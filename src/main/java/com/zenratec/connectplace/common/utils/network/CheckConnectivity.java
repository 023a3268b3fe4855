/*
 * Classifies the device's current connectivity as offline, Wi-Fi, a mobile generation or unknown,
 * using the system ConnectivityManager and TelephonyManager. initInstance creates one instance,
 * which getInstance then shares. getConnectivityType chains the other checks: first any connected
 * network, then an active Wi-Fi network, then the telephony network type mapped to 2G, 3G or 4G.
 */
package com.zenratec.connectplace.common.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zenratec.connectplace.common.utils.Logger;

public class CheckConnectivity {

    private final Context context;
    /**
     * Set once by initInstance; getInstance returns null until that has been called.
     */
    private static CheckConnectivity INSTANCE;

    private static String TAG = CheckConnectivity.class.getSimpleName();

    private final ConnectivityManager mConnectivityManager;

    private CheckConnectivity(Context context) {
        this.context = context;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static CheckConnectivity initInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new CheckConnectivity(context);
        }
        return INSTANCE;
    }

    public static CheckConnectivity getInstance() {
        return INSTANCE;
    }

    /**
     * True as soon as any network reports connected, not only the active one; an empty array gives
     * false.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo[] allInfos = mConnectivityManager.getAllNetworkInfo();

        for(NetworkInfo info : allInfos){
            if (info.isConnected()) return true;
        }
        return false;
    }

    public boolean isWifiAvailable() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        // A null active network, as when nothing is connected, yields false rather than an
        // exception.
        return activeNetwork != null &&
                activeNetwork.isConnected() &&
                ConnectivityManager.TYPE_WIFI == activeNetwork.getType();
    }

    public boolean hasCellularCoverage() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ready SIM counts; this says nothing about signal strength or data.
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public int getNetworkType() {
        TelephonyManager teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The value -1 matches no case in getConnectivityType's switch, so a missing telephony
        // service ends up as UNKNOWN.
        return teleMan != null ? teleMan.getNetworkType() : -1;
    }

    /**
     * Example: a connected device with no active Wi-Fi and mobile type LTE returns MOBILE_4G; a
     * connected Wi-Fi network returns WIFI without consulting telephony; no connected network
     * returns OFFLINE. Network types not listed in the switch fall to UNKNOWN.
     */
    public ConnectivityType getConnectivityType() {
        ConnectivityType networkType;
        if (isNetworkAvailable()) {
            if (isWifiAvailable()) {
                networkType = ConnectivityType.WIFI;
            } else {
                try {
                    switch (getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_EDGE:    // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:    // 2G
                        case TelephonyManager.NETWORK_TYPE_CDMA:    // 2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT:   // 2G
                        case TelephonyManager.NETWORK_TYPE_IDEN:    // 2G
                            return ConnectivityType.MOBILE_2G;
                        case TelephonyManager.NETWORK_TYPE_UMTS:    // 3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA:   // 3G
                        case TelephonyManager.NETWORK_TYPE_HSUPA:   // 3G
                        case TelephonyManager.NETWORK_TYPE_HSPA:    // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:  // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:  // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:  // 3G
                        case TelephonyManager.NETWORK_TYPE_EHRPD:   // 3G
                        case TelephonyManager.NETWORK_TYPE_HSPAP:   // 3G
                            return ConnectivityType.MOBILE_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:     // 4G
                            return ConnectivityType.MOBILE_4G;
                        default:
                            networkType = ConnectivityType.UNKNOWN;
                            break;
                    }
                } catch (Exception e) {
                    // Any failure while reading the telephony type is logged and reported as
                    // UNKNOWN instead of being thrown to the caller.
                    Logger.d(TAG, "getNetworkType issue, android exception: " + e);
                    networkType = ConnectivityType.UNKNOWN;
                }
            }
        }
        else
            networkType = ConnectivityType.OFFLINE;


        return networkType;
    }
}
