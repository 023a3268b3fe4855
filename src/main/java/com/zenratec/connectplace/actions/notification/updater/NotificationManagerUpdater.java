/*
 * Carries the server's filter strategies for a notification manager, each naming a stocked filter
 * and its parameters.
 */
package com.zenratec.connectplace.actions.notification.updater;

import java.util.List;

/**
 * The server strategies of a notification manager: the stocked filters to activate.
 */
public class NotificationManagerUpdater {

    private List<NotificationFilterUpdater> listOfNotificationsFilterUpdater;

    public NotificationManagerUpdater(List<NotificationFilterUpdater> listOfNotificationsFilterUpdater) {
        this.listOfNotificationsFilterUpdater = listOfNotificationsFilterUpdater;
    }

    /**
     * Returns false for both a null and an empty list, so callers can test this before iterating.
     */
    public boolean isThereAnyNotificationStrategies() {
        return listOfNotificationsFilterUpdater != null && !listOfNotificationsFilterUpdater.isEmpty();
    }

    public List<NotificationFilterUpdater> getListOfNotificationsFilterUpdater() {
        return listOfNotificationsFilterUpdater;
    }
}
