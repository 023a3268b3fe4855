/*
 * Checks the path from a detected beacon to an uploaded tap. The server answers the content
 * request with one beacon access whose technology has the configured uuid, major 1 and minor 2,
 * and whose POI carries a beacon notification. Receiving that beacon sends the content request and
 * posts the notification. Tapping the notification uploads a REDIRECT log.
 */
package com.zenratec.herow.detection;

import static com.zenratec.herow.HerowTestServer.CONTENT;
import static com.zenratec.herow.detection.DetectionTestSupport.UUID;
import static org.junit.Assert.assertEquals;

import android.app.Notification;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratec.herow.HerowTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A beacon of the configured uuid fetches its realtime content and is notified; the tap is logged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class BeaconNotificationTest {
    private final DetectionTestSupport sdk = new DetectionTestSupport();

    @Before
    public void setUp() throws Exception {
        // Starts the SDK with the detection setup applied; each test gets a fresh server and
        // support object.
        sdk.start();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void beaconOfTheConfiguredUuidIsNotifiedAndItsTapIsUploadedAsARedirect() throws Exception {
        // The campaign's dates and its single interval start an hour back, so the campaign is
        // already running when the beacon is seen.
        long hourAgo = System.currentTimeMillis() - 3600000;
        // The technology hash "beacon-1" is what the redirect log reports; onExit false and
        // dwellTime 0 ask for the notification on entry, without delay.
        sdk.server.answer(CONTENT, "[{\"type\":\"BEACON\",\"access\":{\"id\":\"acc-1\",\"name\":\"Desk\",\"redirectUrl\":\"milaza://desk\","
                + "\"technologies\":[{\"type\":\"BEACON\",\"url\":\"\",\"hash\":\"beacon-1\",\"beacon\":{\"uuid\":\"" + UUID + "\",\"major\":\"1\",\"minor\":\"2\"}}]},"
                + "\"poi\":{\"id\":\"poi-1\",\"accesses\":[\"acc-1\"],\"newCategories\":{\"beacon-notification\":{\"fields\":{"
                + "\"title\":{\"value\":\"Bonjour\"},\"description\":{\"value\":\"You are at the desk\"},"
                + "\"isPersistent\":{\"value\":\"false\"},\"onExit\":{\"value\":\"false\"},\"dwellTime\":{\"value\":\"0\"}}}}},"
                + "\"campaign\":{\"id\":\"cmp-2\",\"name\":\"Desk\",\"end\":0,\"createdDate\":" + hourAgo + ",\"modifiedDate\":" + hourAgo
                + ",\"capping\":{},\"intervals\":[{\"start\":" + hourAgo + ",\"end\":0}]}}]");

        // Major 1 and minor 2 match the strings "1" and "2" of the technology in the answer.
        sdk.receiveBeacon(UUID, 1, 2);

        // The request body lists the detected technologies; the first is the beacon just received.
        JsonObject techno = JsonParser.parseString(sdk.take(CONTENT)).getAsJsonObject()
                .getAsJsonArray("technos").get(0).getAsJsonObject();
        // Compared in lower case, so the test does not depend on the case of the uuid sent.
        assertEquals(UUID.toLowerCase(), techno.get("uuid").getAsString().toLowerCase());
        assertEquals("BEACON", techno.get("type").getAsString());
        // Waits until a notification with the POI's title is posted, then checks its text.
        Notification notification = sdk.notification("Bonjour");
        assertEquals("You are at the desk", notification.extras.getString(Notification.EXTRA_TEXT));

        sdk.tap(notification);

        // The tap is uploaded with the other logs; log() waits for a batch that holds a REDIRECT
        // log.
        JsonObject redirect = sdk.log("REDIRECT");
        assertEquals("app_mobile_redirect", redirect.get("t").getAsString());
        assertEquals("NOTIFICATION", redirect.getAsJsonObject("data").get("redirect_type").getAsString());
        assertEquals("beacon-1", redirect.getAsJsonObject("data").get("techno_hash").getAsString());
    }
}
