/*
 * Feeds data pushes straight into the messaging service after faking the app's process importance,
 * then reads what the shadow NotificationManager holds. inState has to run before receive, because
 * it installs the process list that the service sees when it checks whether the app is in the
 * foreground. The background test posts two pushes and reads the first notification's tap message
 * before the second push replaces it, since both pushes share one notification id. The foreground
 * test only checks that nothing is posted.
 */
package com.milaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/**
 * Vero pushes, handed to the service as Play services hands them: a notification only while the app is in
 * background, whose tap opens the pushed link with that push's message.
 */
@RunWith(RobolectricTestRunner.class)
public class TwilioMessagingServiceTest {

    /**
     * Installs a single running process for the app's package with the given importance, so the
     * service sees the app as foreground or cached, and returns the notification shadow that the
     * assertions read.
     */
    private static ShadowNotificationManager inState(int importance) {
        MainApplication app = MainApplicationTest.app();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.milaza", 1, new String[]{"com.milaza"});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A data push as Play services starts the messaging service with it; Android creates the service. */
    private static void receive(String messageData) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("click_action", "milaza://offer/12")
                .putExtra("title", "New offer")
                .putExtra("body", "20% off today")
                .putExtra("message_data", messageData);
        // Robolectric builds and creates the service as Android would, and handleIntent runs the
        // entry point that the RECEIVE broadcast reaches. Every push carries the same link, title
        // and body, so only the message data differs between calls.
        Robolectric.buildService(TwilioMessagingService.class, push).create().get().handleIntent(push);
    }

    @Test
    public void inBackgroundEachVeroPushBecomesANotificationThatOpensTheLinkWithItsMessage() {
        ShadowNotificationManager notifications = inState(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        receive("vero-msg-1");
        // Read here because the second push reuses the id "ts_vero".hashCode() and overwrites this
        // notification.
        String firstMessage = shadowOf(notifications.getNotification("ts_vero".hashCode()).contentIntent).getSavedIntent()
                .getStringExtra(TwilioMessagingService.BUNDLE_VERO_MESSAGE);
        receive("vero-msg-2");

        // One notification after two pushes shows that the second push replaced the first instead
        // of adding another.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification("ts_vero".hashCode());
        assertEquals("New offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("TS_Chat_Channelts_vero", notification.getChannelId());
        assertEquals("MilaZa", ((NotificationManager) MainApplicationTest.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("TS_Chat_Channelts_vero").getName());
        // The auto-cancel flag clears the notification once it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Each notification, shown in place of the one before, opens with its own push's message.
        assertEquals("vero-msg-1", firstMessage);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("milaza://offer/12", tap.getDataString());
        assertTrue(tap.getBooleanExtra(TwilioMessagingService.BUNDLE_VERO_EXTRA, false));
        // The shown notification carries the second push's message, not the first one's.
        assertEquals("vero-msg-2", tap.getStringExtra(TwilioMessagingService.BUNDLE_VERO_MESSAGE));
        // The link leads to MainActivity, which reports the open.
        assertEquals(MainActivity.class.getName(),
                MainApplicationTest.app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void inForegroundNothingIsShown() {
        // With foreground importance the push is dropped and nothing is posted.
        ShadowNotificationManager notifications = inState(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        receive("vero-msg-1");
        assertEquals(0, notifications.size());
    }
}
