package com.milaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/**
 * Vero pushes: a notification only while the app is in background, whose tap opens the pushed link.
 */
@RunWith(RobolectricTestRunner.class)
public class TwilioMessagingServiceTest {

    private static ShadowNotificationManager receive(int importance, Bundle data) {
        MainApplication app = MainApplicationTest.app();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.milaza", 1, new String[]{"com.milaza"});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // Firebase hands the message to the service (attached to the app; its onCreate needs Play's cloud messaging).
        Robolectric.buildService(TwilioMessagingService.class).get().onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Bundle veroPush() {
        Bundle data = new Bundle();
        data.putString("click_action", "milaza://offer/12");
        data.putString("title", "New offer");
        data.putString("body", "20% off today");
        data.putString("message_data", "vero-msg-1");
        return data;
    }

    @Test
    public void inBackgroundAVeroPushBecomesANotificationThatOpensTheLink() {
        ShadowNotificationManager notifications = receive(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, veroPush());

        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification("ts_vero".hashCode());
        assertEquals("New offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("TS_Chat_Channelts_vero", notification.getChannelId());
        assertEquals("MilaZa", ((NotificationManager) MainApplicationTest.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("TS_Chat_Channelts_vero").getName());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("milaza://offer/12", tap.getDataString());
        assertTrue(tap.getBooleanExtra(TwilioMessagingService.BUNDLE_VERO_EXTRA, false));
        assertEquals("vero-msg-1", tap.getStringExtra(TwilioMessagingService.BUNDLE_VERO_MESSAGE));
        // The link leads to MainActivity, which reports the open.
        assertEquals(MainActivity.class.getName(),
                MainApplicationTest.app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void inForegroundOrWithoutDataNothingIsShown() {
        assertEquals(0, receive(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, veroPush()).size());
        assertEquals(0, receive(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED, new Bundle()).size());
    }
}
