/*
 * Pairs a welcome notification with the NotificationManagerUpdater that goes with it and exposes
 * both through getters only. Three constructors let callers leave out the updater or both values.
 * Anything left out stays null, so callers of the getters must handle null.
 */
package com.zenratec.connectplace.actions.notification.updater;

import com.zenratec.connectplace.actions.model.notification.PlaceWelcomeNotification;

public class WelcomeNotificationManagerUpdater {

    private PlaceWelcomeNotification placeWelcomeNotification;
    private NotificationManagerUpdater notificationManagerUpdater;

    /**
     * Leaves both fields null, and there are no setters to fill them in later.
     */
    public WelcomeNotificationManagerUpdater() {
    }

    public WelcomeNotificationManagerUpdater(PlaceWelcomeNotification placeWelcomeNotification,
            NotificationManagerUpdater notificationManagerUpdater) {
        this.placeWelcomeNotification = placeWelcomeNotification;
        this.notificationManagerUpdater = notificationManagerUpdater;
    }

    /**
     * Leaves the updater null, so getNotificationManagerUpdater returns null for instances built
     * this way.
     */
    public WelcomeNotificationManagerUpdater(PlaceWelcomeNotification placeWelcomeNotification) {
        this.placeWelcomeNotification = placeWelcomeNotification;
    }

    public PlaceWelcomeNotification getPlaceWelcomeNotification() {
        return placeWelcomeNotification;
    }

    public NotificationManagerUpdater getNotificationManagerUpdater() {
        return notificationManagerUpdater;
    }
}
