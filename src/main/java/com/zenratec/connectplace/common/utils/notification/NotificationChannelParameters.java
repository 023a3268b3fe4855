/*
 * Loads every notification-channel setting from app resources once, in the constructor, and
 * exposes them through getters. Sound settings are kept only when the sound URI string is
 * non-empty, and audio attributes are built only when AndroidVersions.atLeastLollipop also holds.
 * initNotificationBuilder turns the same values into a NotificationCompat.Builder and copies
 * priority, vibration, lights and sound onto it only below Android O, where no channel carries
 * them. turnOnLockScreen uses the configured timeout.
 */
package com.zenratec.connectplace.common.utils.notification;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.zenratec.connectplace.common.R;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ScreenUtils;

/**
 * The class which centralizes all parameters which define the notification channel
 */
public class NotificationChannelParameters {

    private static final String TAG = "NotificationChannelParameters";

    public static final String CHANNEL_ID = "ForegroundNotificationChannelID";

    private String channelId;
    private String channelName;
    private String channelDescription;
    private int channelImportance;
    private int lockScreenVisibility;
    private boolean isLightEnabled;
    private int lightColor;
    private boolean isVibrationsEnabled;
    private long[] vibrations;
    private Uri soundsUri;
    private Context context;
    private NotificationAudioAttributes notificationAudioAttributes;
    /**
     * Read from an integer resource. A value of 0 or less makes turnOnLockScreen do nothing.
     */
    private long turnOnLockScreenTimeOut;

    /**
     * Keeps the application context rather than the caller's, so an instance never holds on to an
     * Activity.
     */
    public NotificationChannelParameters(@NonNull final Context context) {
        this.context = context.getApplicationContext();
        channelId = context.getString(R.string.cp_channel_id);
        channelName = context.getString(R.string.cp_channel_name);
        channelDescription = context.getString(R.string.cp_channel_description);
        // Used directly as the channel importance and, shifted by 3, as the pre-O notification
        // priority.
        channelImportance = context.getResources().getInteger(R.integer.cp_channel_importance);
        lockScreenVisibility = context.getResources().getInteger(R.integer.cp_channel_lock_screen_visibility);
        isLightEnabled = context.getResources().getBoolean(R.bool.cp_channel_enable_light_color);
        lightColor = context.getResources().getColor(R.color.cp_channel_light_color);
        isVibrationsEnabled = context.getResources().getBoolean(R.bool.cp_channel_enable_vibration);
        vibrations = convertVibrationArray(context);
        turnOnLockScreenTimeOut = context.getResources().getInteger(R.integer.cp_notif_turn_on_lock_screen_time_out);

        // With an empty string both soundsUri and notificationAudioAttributes stay null, so
        // hasSoundsUri returns false.
        if (!TextUtils.isEmpty(context.getString(R.string.cp_channel_sound_uri))) {
            soundsUri = Uri.parse(context.getString(R.string.cp_channel_sound_uri));
            // Below Lollipop the URI is still set but the attributes stay null.
            if (AndroidVersions.atLeastLollipop) {
                notificationAudioAttributes = new NotificationAudioAttributes();
                notificationAudioAttributes.build(context);
            }
        }
    }

    public long getTurnOnLockScreenTimeOut() {
        return turnOnLockScreenTimeOut;
    }

    /**
     * Widens each int of the resource array to long, because the vibration APIs take long[].
     * Example: {0, 250, 250} becomes {0L, 250L, 250L}; an empty array gives an empty long[].
     */
    long[] convertVibrationArray(Context context) {
        final int[] data = context.getResources().getIntArray(R.array.cp_channel_vibration_pattern);
        final long[] vibration = new long[data.length];
        for (int i = 0; i < data.length; i++)
            vibration[i] = data[i];
        return vibration;
    }

    /**
     * Affects only this instance; later initNotificationBuilder calls use the new id.
     */
    public void setChannelId(@NonNull final String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public int getChannelImportance() {
        return channelImportance;
    }

    /**
     * Maps channel importance onto the NotificationCompat priority scale. Importance 3
     * (IMPORTANCE_DEFAULT) gives 0 (PRIORITY_DEFAULT), and importance 4 (IMPORTANCE_HIGH) gives 1
     * (PRIORITY_HIGH).
     */
    public int getNotificationPriority() {
        return channelImportance - 3;
    }

    public int getLockScreenVisibility() {
        return lockScreenVisibility;
    }

    public boolean isLightEnabled() {
        return isLightEnabled;
    }

    public int getLightColor() {
        return lightColor;
    }

    public boolean isVibrationsEnabled() {
        return isVibrationsEnabled;
    }

    public long[] getVibrations() {
        return vibrations;
    }

    @Nullable
    public Uri getSoundsUri() {
        return soundsUri;
    }

    public boolean hasSoundsUri() {
        return soundsUri != null;
    }

    /**
     * Null when the sound URI is empty or the device is below Lollipop.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    public NotificationAudioAttributes getNotificationAudioAttributes() {
        return notificationAudioAttributes;
    }

    @NonNull
    public NotificationCompat.Builder initNotificationBuilder() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // From O onward the builder gets only the context and channel id, because the channel
        // supplies priority, vibration, lights and sound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(getNotificationPriority());
            if (isVibrationsEnabled()) {
                builder.setVibrate(getVibrations());
            }
            if (isLightEnabled) {
                // Blinks the light 1000 ms on and 1000 ms off.
                builder.setLights(getLightColor(), 1000, 1000);
            }
            if (hasSoundsUri()) {
                builder.setSound(getSoundsUri());
            }
        }
        return builder;
    }

    /**
     * If the turn on lock screen timeout is > 0, turns on the lock screen for that duration. Logs a warning when the lock screen can't be turned on.
     */
    public void turnOnLockScreen() {
        // A false result from ScreenUtils.turnOnLockScreen is only logged and never thrown.
        if (turnOnLockScreenTimeOut > 0) {
            if (!ScreenUtils.turnOnLockScreen(context, turnOnLockScreenTimeOut)) {
                Logger.w(TAG, "The permission android.permission.WAKE_LOCK has not been added to the manifest ->  the lock screen can't be turn on");
            }
        }
    }
}
