/*
 * Runs a queued notification task: it asks the factory for the notification manager registered
 * under the carried class name, starts that manager's notification process with the carried
 * notification, then logs the notification's place id.
 */
package com.zenratec.connectplace.actions.notification.builder.services;

import com.zenratec.connectplace.actions.notification.NotificationManagerFactory;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.tasks.TaskConsumer;

public class NotificationBackgroundTaskReceiver extends TaskConsumer<NotificationBackgroundTaskParameters> {

    @Override
    public void consume(NotificationBackgroundTaskParameters parameters) {
        NotificationManagerFactory.getInstance().getNotificationManager(parameters.className).startNotificationProcess(parameters.placeNotification);
        Logger.d("NotificationBackgroundTaskReceiver", "startNotificationProcess: " + parameters.placeNotification.getPlaceId());
    }
}
