package com.zenratec.connectplace.common.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Class that contains useful stuff for location management
 */
public class LocationUtils {

    private static final String TAG = LocationUtils.class.getSimpleName();

    /**
     * Check if all the location providers are disabled
     *
     * @param context to get the providers
     * @return true if all the location providers are disabled
     */
    public static boolean isDisabled(Context context) {

        // A null LocationManager or an empty provider list falls through to true, so both count as
        // all providers disabled.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider) && manager.isProviderEnabled(provider)) {
                    return false;
                }
            }
        }

        return true;
    }
}
