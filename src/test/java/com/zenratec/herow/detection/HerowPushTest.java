package com.zenratec.herow.detection;

import static com.zenratec.herow.HerowTestServer.USER_INFO;
import static com.zenratec.taskmanager.TaskManagerTestSupport.advanceClock;
import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonParser;
import com.zenratec.herow.HerowTestApplication;
import com.zenratec.herow.push.HerowFireBaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Push registered from the started app: Firebase's new token becomes the push id the server gets, and a Herow
 * data message handed to the messaging service as Play services hands it becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class HerowPushTest {
    private final DetectionTestSupport sdk = new DetectionTestSupport();

    @Before
    public void setUp() throws Exception {
        // Android starts the app's providers, Firebase's among them, as the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.milaza.firebaseinitprovider");
        sdk.start();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void tokenBecomesThePushIdAndAHerowMessageIsNotified() {
        // Firebase asks Play services for a token: none here, so the request ends in the code's own failure path.
        sdk.initializer.registerForPush(true);
        HerowFireBaseMessagingService service = Robolectric.buildService(HerowFireBaseMessagingService.class).create().get();

        sdk.take(USER_INFO); // the start's
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        // Sent with the next synchronization, due after the setup's scheduling interval.
        advanceClock(600000);
        assertEquals("fcm-token-1", JsonParser.parseString(sdk.take(USER_INFO)).getAsJsonObject().get("pushId").getAsString());

        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("herowPushKey", "true")
                .putExtra("content", "{\"pushId\":\"push-1\",\"title\":\"Flash sale\",\"descr\":\"Today only\","
                        + "\"campaign\":{\"id\":\"cmp-push\",\"name\":\"Sale\",\"end\":0,\"capping\":{},\"intervals\":[]}}"));
        Notification notification = sdk.notification("Flash sale");
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("push-1", sdk.log("PUSH_NOTIFICATION").getAsJsonObject("data").get("push_id").getAsString());
    }
}
