package com.zenratec.herow.detection;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.zenratec.herow.HerowTestApplication;
import com.zenratec.herow.push.HerowFireBaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A Herow data message received by the messaging service becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class HerowPushTest {
    private final DetectionTestSupport sdk = new DetectionTestSupport();

    @Before
    public void setUp() throws Exception {
        sdk.start();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void herowDataMessageIsNotifiedThroughTheEnterNotificationManager() {
        // registerForPush(true) would also ask Firebase for a token, which needs a FirebaseApp: only its flag is set.
        ReflectionHelpers.setField(sdk.initializer.pushCenter(), "automaticIntegration", true);
        Bundle data = new Bundle();
        data.putString("herowPushKey", "true");
        data.putString("content", "{\"pushId\":\"push-1\",\"title\":\"Flash sale\",\"descr\":\"Today only\","
                + "\"campaign\":{\"id\":\"cmp-push\",\"name\":\"Sale\",\"end\":0,\"capping\":{},\"intervals\":[]}}");

        new HerowFireBaseMessagingService().onMessageReceived(new RemoteMessage(data));

        Notification notification = sdk.notification("Flash sale");
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("push-1", sdk.log("PUSH_NOTIFICATION").getAsJsonObject("data").get("push_id").getAsString());
    }
}
