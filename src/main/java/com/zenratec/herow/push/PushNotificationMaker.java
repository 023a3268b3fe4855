package com.zenratec.herow.push;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;

/**
 * Builds the notification to show from the "content" of a Herow push message.
 */
public interface PushNotificationMaker {

    PlaceNotification createPushNotification(String json);
}
