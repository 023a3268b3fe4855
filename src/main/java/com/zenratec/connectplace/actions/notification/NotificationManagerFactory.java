package com.zenratec.connectplace.actions.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the notification managers by the simple name of their class, so a scheduled task can find
 * its manager again from that name.
 */
public final class NotificationManagerFactory {

    private static NotificationManagerFactory INSTANCE;

    private final Map<String, NotificationManager> notificationManagers = new HashMap<>();

    private NotificationManagerFactory() {
    }

    /**
     * Later calls return the existing instance.
     */
    public static synchronized NotificationManagerFactory initInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NotificationManagerFactory();
        }
        return INSTANCE;
    }

    public static NotificationManagerFactory getInstance() {
        return initInstance();
    }

    /**
     * A manager of the same class replaces the one registered before.
     */
    public synchronized void addNotificationManager(NotificationManager notificationManager) {
        notificationManagers.put(notificationManager.getClass().getSimpleName(), notificationManager);
    }

    /**
     * @param simpleClassName e.g. "EnterNotificationManager"
     * @return the manager, or null when none of that class is registered
     */
    public synchronized NotificationManager getNotificationManager(String simpleClassName) {
        return notificationManagers.get(simpleClassName);
    }
}
