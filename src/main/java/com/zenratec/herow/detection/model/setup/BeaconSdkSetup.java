/*
 * Holds the parsed "beacon" configuration: the UUIDs to detect, notification settings, Android
 * settings, foreground and background scan flags, and a dispatch delay. BeaconSdkUpdater.update
 * turns it into the parameter objects passed to HerowDetectionManager.
 */
package com.zenratec.herow.detection.model.setup;

import java.util.List;

public class BeaconSdkSetup {

    private List<String> uuids;
    private NotificationSetup notifications;
    private AndroidSetup android;
    private boolean scanInForeground;
    private boolean scanInBackground;
    private int securityDelayBeforeDispatching;

    /**
     * The class has no no-arg constructor, so Gson builds it without running a constructor, and
     * keys missing from the JSON leave their fields null, false or 0.
     */
    public BeaconSdkSetup(List<String> uuids, NotificationSetup notifications, AndroidSetup androidSetup, boolean scanInForeground, boolean scanInBackground, int securityDelayBeforeDispatching) {
        this.uuids = uuids;
        this.android = androidSetup;
        this.notifications = notifications;
        this.scanInForeground = scanInForeground;
        this.scanInBackground = scanInBackground;
        this.securityDelayBeforeDispatching = securityDelayBeforeDispatching;
    }

    public List<String> getUuids() {
        return uuids;
    }

    public AndroidSetup getAndroid() {
        return android;
    }

    public NotificationSetup getNotifications() {
        return notifications;
    }

    public boolean isScanInForeground() {
        return scanInForeground;
    }

    public boolean isScanInBackground() {
        return scanInBackground;
    }

    public int getSecurityDelayBeforeDispatching() {
        return securityDelayBeforeDispatching;
    }
}
