/*
 * Bundles two settings and the NotificationManagerUpdater they go with: whether enter
 * notifications are active and whether notifications accumulate. The two flags are fixed at
 * construction. The updater can be replaced later through its setter.
 */
package com.zenratec.connectplace.actions.notification.updater;

public class EnterGlobalNotificationManagerUpdater {
    private boolean isEnterNotificationActive;
    private boolean accumulateNotifs;
    private NotificationManagerUpdater notificationManagerUpdater;

    public EnterGlobalNotificationManagerUpdater(boolean isEnterNotificationActive, boolean accumulateNotifs, NotificationManagerUpdater notificationManagerUpdater) {
        this.isEnterNotificationActive = isEnterNotificationActive;
        this.accumulateNotifs = accumulateNotifs;
        this.notificationManagerUpdater = notificationManagerUpdater;
    }

    public boolean isEnterNotificationActive() { return isEnterNotificationActive; }

    public boolean accumulateNotifs() {
        return accumulateNotifs;
    }

    public NotificationManagerUpdater getNotificationManagerUpdater() {
        return notificationManagerUpdater;
    }

    /**
     * This is the only mutable field; the two flags have no setters.
     */
    public void setNotificationManagerUpdater(NotificationManagerUpdater notificationManagerUpdater) {
        this.notificationManagerUpdater = notificationManagerUpdater;
    }
}
