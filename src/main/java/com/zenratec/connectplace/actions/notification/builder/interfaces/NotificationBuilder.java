package com.zenratec.connectplace.actions.notification.builder.interfaces;

import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.zenratec.connectplace.actions.model.notification.PlaceNotificationImage;

/**
 * Builds the Android notification of a place and the intent launched when it is tapped.
 */
public interface NotificationBuilder {

    NotificationCompat.Builder generateNotificationBuilder(PlaceNotificationImage placeNotificationImage);

    Intent generateIntentPackage(PlaceNotificationImage placeNotificationImage);
}
