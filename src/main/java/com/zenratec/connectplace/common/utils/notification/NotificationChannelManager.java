package com.zenratec.connectplace.common.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * A notification channel represents a type in which you can post your notifications. If you want to be able to post notifications on Android 8+, then you
 * need a notification channel. This class centralizes the management of the notification channel.
 */
public class NotificationChannelManager {

    private Context context;
    private NotificationManager notificationManager;
    private NotificationChannel notificationChannel;

    public NotificationChannelManager(@NonNull final Context context, @NonNull final NotificationManager notificationManager) {
        // Only the application context is kept, so the manager never holds on to an activity.
        this.context = context.getApplicationContext();
        this.notificationManager = notificationManager;
    }


    /**
     * NotificationChannel and createNotificationChannel exist only from Android 8 (API 26), so
     * callers must check the version first. The built channel is kept for areNotificationsBlocked.
     */
    public void createChannel() {
        this.notificationChannel = build();
        notificationManager.createNotificationChannel(notificationChannel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private NotificationChannel build() {
        final NotificationChannelParameters params = new NotificationChannelParameters(context);
        final NotificationChannel notificationChannel = new NotificationChannel(params.getChannelId(), params.getChannelName(), params.getChannelImportance());
        notificationChannel.setDescription(params.getChannelDescription());
        notificationChannel.enableLights(params.isLightEnabled());
        notificationChannel.setLightColor(params.getLightColor());
        // The sound is applied only when a URI resource is configured. Otherwise the channel keeps
        // the system default sound.
        if (params.hasSoundsUri()) {
            notificationChannel.setSound(params.getSoundsUri(), params.getNotificationAudioAttributes().getAudioAttributes());
        }
        notificationChannel.enableVibration(params.isVibrationsEnabled());
        notificationChannel.setVibrationPattern(params.getVibrations());
        notificationChannel.setLockscreenVisibility(params.getLockScreenVisibility());
        return notificationChannel;
    }


    /**
     * Tells whether the user has blocked the notification channel.
     *
     * @return true if the user has disabled the notification for the notification channel, false otherwise
     */
    public boolean areNotificationsBlocked() {
        // Reads the importance the system currently holds for the channel, found by the stored
        // channel's id or, before createChannel, by the configured id. False while no such channel exists.
        final String channelId = (this.notificationChannel == null) ? new NotificationChannelParameters(context).getChannelId() : this.notificationChannel.getId();
        final NotificationChannel current = notificationManager.getNotificationChannel(channelId);
        return (current == null) ? false : (current.getImportance() == NotificationManager.IMPORTANCE_NONE);
    }

}
