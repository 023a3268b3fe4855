/*
 * Reports whether Wi-Fi is switched on each time an activity resumes. It only reports when the
 * value differs from the stored one or nothing has been stored yet. The stored boolean is reread
 * on every resume before comparing, then replaced and a log queued on change. No immediate push is
 * requested.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.detection.analytics.model.HerowLogWifiStatus;

public class LogGeneratorWifiStatus implements Application.ActivityLifecycleCallbacks {
    private final AnalyticsManager analyticsManager;
    /**
     * Overwritten from storage at the start of every resume, so the comparison always uses the
     * last persisted value.
     */
    private boolean lastWifiStatus ;
    private final DataHolder dataHolder;

    public static final String WIFI_STATUS_ENABLED =  "com.zenratec.herow.beacon.analytics.loggenerator.wifiStatus";

    public LogGeneratorWifiStatus(AnalyticsManager analyticsManager, DataHolder dataHolder) {
        this.dataHolder = dataHolder;
        this.analyticsManager = analyticsManager;
        this.lastWifiStatus = dataHolder.getBoolean(WIFI_STATUS_ENABLED, false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // nothing to do
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // nothing to do
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lastWifiStatus = dataHolder.getBoolean(WIFI_STATUS_ENABLED, false);
        boolean enable = isWifiOn(activity.getApplicationContext());

        // Example: a fresh install with Wi-Fi off has a default false that matches enable false,
        // but contains is false, so false is still saved and logged once.
        if (enable != lastWifiStatus || !dataHolder.contains(WIFI_STATUS_ENABLED)) {
            dataHolder.putBoolean(WIFI_STATUS_ENABLED, enable);
            dataHolder.apply();
            HerowLogWifiStatus herowLogWifiStatus = new HerowLogWifiStatus(enable);
            analyticsManager.sendLog(herowLogWifiStatus);
        }
    }

    private boolean isWifiOn(Context applicationContext) {
        boolean status = false;
        // A missing WifiManager is treated as Wi-Fi off.
        WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            status = wifiManager.isWifiEnabled();
        }
        return status;
    }
}
