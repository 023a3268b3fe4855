/*
 * Turns incoming FCM data messages that contain click_action into a local notification, but only
 * when no foreground process belongs to this app. handleVeroMessage reads title, body,
 * click_action and message_data from the data. When click_action is non-empty, tapping the
 * notification fires an ACTION_VIEW intent on that URI with the extras that MainActivity reads. On
 * Android 8 and later, a channel is created before the notification is posted. Every notification
 * is posted with the same id, so a new one replaces the one already shown. The service depends on
 * MainApplication.getInstance() having been set.
 */
package com.milaza;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class TwilioMessagingService extends FirebaseMessagingService {

    /**
     * A fixed id taken from the string's hashCode, so each notify call replaces the previous Vero
     * notification.
     */
    private static final int TAG_ID = "ts_vero".hashCode();

    private static final String PUSH_NOTIFICATIONS_CHANNEL_ID = "TS_Chat_Channel";

    /**
     * MainActivity reads this extra key and the next one, so renaming either one breaks the open
     * report.
     */
    public static final String BUNDLE_VERO_EXTRA ="isVeroDeepLink";

    public static final String BUNDLE_VERO_MESSAGE ="veroMessage";

    private static final String TAG = "ts_vero";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        super.onMessageReceived(remoteMessage);
        // All of these must hold: the app has no foreground process, the message is not null, and
        // its data map is non-empty. Otherwise nothing is shown.
        if (isApplicationBroughtToBackground() && remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() != 0) {
            Map<String, String> pushData = remoteMessage.getData();
            if (pushData == null) {
                return;
            }
            // click_action is what marks a message as Vero; data messages without that key are
            // ignored.
            final boolean containsVeroKey = pushData.containsKey("click_action");
            if (containsVeroKey) {
                handleVeroMessage(pushData);
            }
        }
    }

    private void handleVeroMessage(Map<String, String> pushData) {
        // Missing keys come back as null, so the notification can have an empty title or text.
        String message_data = pushData.get("message_data");
        String title = pushData.get("title");
        String pushBody = pushData.get("body");
        String click_action = pushData.get("click_action");

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(pushBody)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        setNotificationIcon(mBuilder);

        if (!TextUtils.isEmpty(click_action)) {
            // click_action must be a URI that some activity can view. message_data travels as an
            // extra so MainActivity can report the open in onCreate or onNewIntent.
            Intent openNotificationIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(click_action));
            openNotificationIntent.putExtra(BUNDLE_VERO_EXTRA, true);
            openNotificationIntent.putExtra(BUNDLE_VERO_MESSAGE, message_data);
            // When two notifications share the same click_action URI, request code 0 and
            // FLAG_UPDATE_CURRENT make them share one PendingIntent, and its extras are
            // overwritten with the newest message_data.
            PendingIntent piOpen = PendingIntent.getActivity(this, 0, openNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(piOpen);
        }

        // Passing TAG as the suffix gives the channel id TS_Chat_Channelts_vero.
        NotificationCompat.Builder mNotificationBuilder = createNotificationChannelIfAndroid8(mBuilder, TAG);
        Notification notif = mNotificationBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(TAG_ID, notif);
    }

    private static void setNotificationIcon(NotificationCompat.Builder builder) {
        // Both branches set the same small icon; the accent color is set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.push_icon);
            // Reads resources through MainApplication's static instance, which has to be set
            // already.
            builder.setColor(MainApplication.getInstance().getResources().getColor(R.color.splash_text_color));
        } else {
            builder.setSmallIcon(R.drawable.push_icon);
        }
    }

    private NotificationCompat.Builder createNotificationChannelIfAndroid8(NotificationCompat.Builder mBuilder, String suffix) {
        // Android version < 8 ? Do nothing
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return mBuilder;
        }

        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When the manager is null, no channel id is set and the builder is returned unchanged.
        if (mNotificationManager != null) {
            // Create the channel
            NotificationChannel channel = new android.app.NotificationChannel(PUSH_NOTIFICATIONS_CHANNEL_ID + suffix, getApplicationContext().getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT);
            // Calling createNotificationChannel with an existing id does not create a second
            // channel; at most it updates the name. This is why it can run for every message.
            mNotificationManager.createNotificationChannel(channel);
            mBuilder = mBuilder.setChannelId(PUSH_NOTIFICATIONS_CHANNEL_ID + suffix);
        }

        return mBuilder;
    }

    /**
     * Returns true unless a process with foreground importance lists this app's package; a null
     * process list counts as background.
     */
    public static boolean isApplicationBroughtToBackground() {
        Context ctx = MainApplication.getInstance().getApplicationContext();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        boolean isBackground = true;

        if (tasks != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // A process can list several packages, so each one is compared with this app's
                    // package name.
                    for(String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(ctx.getPackageName())) {
                            isBackground = false;
                        }
                    }
                }
            }
        }

        return isBackground;
    }
}
