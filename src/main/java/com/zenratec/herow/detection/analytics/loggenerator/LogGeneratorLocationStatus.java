package com.zenratec.herow.detection.analytics.loggenerator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.permission.PermissionInfo;
import com.zenratec.connectplace.common.utils.permission.PermissionListener;
import com.zenratec.connectplace.common.utils.permission.PermissionStatus;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.detection.analytics.model.HerowLogLocationStatus;

import java.util.List;

/**
 * Tracks whether the network and GPS providers are enabled, plus the coarse and fine location
 * permission statuses, and keeps them in the DataHolder. A log is sent and pushed whenever one of
 * them changes. Providers are checked on each activity resume; permissions are checked on
 * permission updates.
 */
public class LogGeneratorLocationStatus implements Application.ActivityLifecycleCallbacks, PermissionListener {

    private final static String TAG = LogGeneratorLocationStatus.class.getSimpleName();

    /**
     * These are DataHolder keys. Renaming one drops its stored value, and the next check then logs
     * again.
     */
    static final String KEY_NETWORK_LOCATION_PROVIDER = "networkLocationProvider";
    static final String KEY_GPS_LOCATION_PROVIDER = "gpsLocationProvider";
    static final String KEY_COARSE_LOCATION_STATUS = "coarseLocationStatus";
    static final String KEY_FINE_LOCATION_STATUS = "fineLocationStatus";

    private final DataHolder dataHolder;

    private final AnalyticsManager analyticsManager;

    private boolean lastNetworkProviderStatus;
    private boolean lastGPSProviderStatus;
    private PermissionStatus lastCoarseLocationStatus;
    private PermissionStatus lastFineLocationStatus;

    public LogGeneratorLocationStatus(AnalyticsManager analyticsManager, DataHolder dataHolder) {
        this.dataHolder = dataHolder;
        this.analyticsManager = analyticsManager;
        this.lastNetworkProviderStatus = dataHolder.getBoolean(KEY_NETWORK_LOCATION_PROVIDER, false);
        this.lastGPSProviderStatus = dataHolder.getBoolean(KEY_GPS_LOCATION_PROVIDER, false);
        this.lastCoarseLocationStatus = getPermissionStatus(dataHolder, KEY_COARSE_LOCATION_STATUS);
        this.lastFineLocationStatus = getPermissionStatus(dataHolder, KEY_FINE_LOCATION_STATUS);
    }

    private static PermissionStatus getPermissionStatus(DataHolder dataHolder, String key) {
        String value = dataHolder.getString(key);
        // A missing or empty stored value means NEVER_REQUESTED. Any other value must be a
        // PermissionStatus constant name, because valueOf throws otherwise. Values are written
        // with name(), so they round-trip.
        return (null == value || value.isEmpty()) ? PermissionStatus.NEVER_REQUESTED : PermissionStatus.valueOf(value);
    }


    @Override
    public void onActivityResumed(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            checkProvidersStatus(locationManager);
        }
    }

    private void checkProvidersStatus(LocationManager locationManager) {
        boolean isLocationProviderChanged = checkNetworkProviderStatus(locationManager);
        // The compound "|=" ensures the GPS check always runs and persists its status even when
        // the network status already changed. A short-circuit "||" would skip it.
        isLocationProviderChanged |= checkGPSProviderStatus(locationManager);
        if (isLocationProviderChanged)
            sendLog();
    }

    private boolean checkNetworkProviderStatus(LocationManager locationManager) {
        boolean netWorkProviderStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // A missing key forces one log even when the status equals the default false. This way the
        // first check after a fresh install is always reported.
        if (lastNetworkProviderStatus != netWorkProviderStatus || !dataHolder.contains(KEY_NETWORK_LOCATION_PROVIDER)) {
            lastNetworkProviderStatus = netWorkProviderStatus;
            dataHolder.putBoolean(KEY_NETWORK_LOCATION_PROVIDER, netWorkProviderStatus);
            dataHolder.apply();
            return true;
        }
        return false;
    }

    private boolean checkGPSProviderStatus(LocationManager locationManager) {
        boolean gpsProviderStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (lastGPSProviderStatus != gpsProviderStatus || !dataHolder.contains(KEY_GPS_LOCATION_PROVIDER)) {
            lastGPSProviderStatus = gpsProviderStatus;
            dataHolder.putBoolean(KEY_GPS_LOCATION_PROVIDER, gpsProviderStatus);
            dataHolder.apply();
            return true;
        }
        return false;
    }

    private void sendLog() {
        HerowLogLocationStatus locationStatus = new HerowLogLocationStatus(lastNetworkProviderStatus, lastGPSProviderStatus, lastCoarseLocationStatus, lastFineLocationStatus);
        analyticsManager.sendLog(locationStatus);
        analyticsManager.pushLogsNow();
    }

    @Override
    public void onPermissionUpdate(List<PermissionInfo> list) {
        boolean isLocationPermissionChanged = false;
        for (PermissionInfo permissionInfo : list) {
            String permission = permissionInfo.getPermission();
            PermissionStatus permissionStatus = permissionInfo.getPermissionStatus();
            // One update list can contain both permissions. Each is compared on its own, and any
            // change marks the update as changed.
            if (android.Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission)) {
                isLocationPermissionChanged |= updatePermissionCoarseLocation(permissionStatus);
            }
            if (android.Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
                isLocationPermissionChanged |= updatePermissionFineLocation(permissionStatus);
            }
        }

        Logger.d(TAG, "onPermissionUpdate");
        for (PermissionInfo info : list) {
            Logger.d(TAG, info.toString());
        }

        // The permission update methods only put values, so they are applied once here, and only
        // when something changed.
        if (isLocationPermissionChanged) {
            dataHolder.apply();
            sendLog();
        }
    }

    private boolean updatePermissionCoarseLocation(PermissionStatus permissionStatus) {
        // A status that matches the stored one is not written again and does not count as a
        // change.
        if (!this.lastCoarseLocationStatus.equals(permissionStatus)) {
            this.lastCoarseLocationStatus = permissionStatus;
            dataHolder.putString(KEY_COARSE_LOCATION_STATUS, permissionStatus.name());
            return true;
        }
        return false;
    }

    private boolean updatePermissionFineLocation(PermissionStatus permissionStatus) {
        if (!this.lastFineLocationStatus.equals(permissionStatus)) {
            this.lastFineLocationStatus = permissionStatus;
            dataHolder.putString(KEY_FINE_LOCATION_STATUS, permissionStatus.name());
            return true;
        }
        return false;
    }

    /**
     * Only the in-memory values are reset. The stored values stay, and no log is sent.
     */
    void reset() {
        lastNetworkProviderStatus = false;
        lastGPSProviderStatus = false;
        lastCoarseLocationStatus = PermissionStatus.NEVER_REQUESTED;
        lastFineLocationStatus = PermissionStatus.NEVER_REQUESTED;
    }

    /**
     * Overwrites the in-memory values only. Nothing is persisted or logged.
     */
    void set(boolean networkProvider, boolean gpsProvider, PermissionStatus coarse, PermissionStatus fine) {
        lastNetworkProviderStatus = networkProvider;
        lastGPSProviderStatus = gpsProvider;
        lastCoarseLocationStatus = coarse;
        lastFineLocationStatus = fine;
    }

    @Override
    public String toString() {
        return "LogGeneratorLocationStatus [ "
                + "lastNetworkProviderStatus=" + lastNetworkProviderStatus
                + ", lastGPSProviderStatus=" + lastGPSProviderStatus
                + ", lastCoarseLocationStatus=" + lastCoarseLocationStatus
                + ", lastFineLocationStatus=" + lastFineLocationStatus + " ]";
    }

    /**
     * Only onActivityResumed does any work. The other lifecycle callbacks are intentionally empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
