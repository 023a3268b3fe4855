/*
 * Holds the notification part of the beacon configuration: a disabled flag, an accumulate flag and
 * the filter strategies. BeaconSdkUpdater turns these into an
 * EnterGlobalNotificationManagerUpdater.
 */
package com.zenratec.herow.detection.model.setup;

import com.zenratec.connectplace.actions.notification.updater.NotificationFilterUpdater;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationSetup {

    private boolean disabled;
    private boolean accumulateNotifs;
    /**
     * The JSON key is "strategies", matching getStrategies rather than the field name.
     */
    @SerializedName("strategies")
    private List<NotificationFilterUpdater> filterUpdaters;

    /**
     * When keys are absent this gives enabled notifications, no accumulation and an empty strategy
     * list.
     */
    public NotificationSetup() {
        this(false, false, new ArrayList<NotificationFilterUpdater>());
    }

    public NotificationSetup(boolean disabled, boolean accumulateNotifs, List<NotificationFilterUpdater> filterUpdaters) {
        this.disabled = disabled;
        this.accumulateNotifs = accumulateNotifs;
        this.filterUpdaters = filterUpdaters;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean accumulateNotifs() {
        return accumulateNotifs;
    }

    public List<NotificationFilterUpdater> getStrategies() {
        return filterUpdaters;
    }
}
