package com.zenratec.herow.detection;

import static com.zenratec.herow.HerowTestServer.CACHE;
import static com.zenratec.herow.detection.DetectionTestSupport.EVENTS;
import static com.zenratec.herow.detection.DetectionTestSupport.LAT;
import static com.zenratec.herow.detection.DetectionTestSupport.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * A location fetches the zone cache; the zones it is in notify their campaign or send their live event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class LocationNotificationTest {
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
    public void locationFetchesTheZonesThenTheEnteredZonesNotifyTheirCampaignAndSendTheirLiveEvent() throws Exception {
        long hourAgo = System.currentTimeMillis() - 3600000;
        sdk.server.answer(CACHE, "{\"zones\":[{\"hash\":\"zone-1\",\"type\":\"GEOFENCE_ZONE\",\"lat\":" + LAT + ",\"lng\":" + LNG
                + ",\"radius\":100,\"liveEvent\":false,\"campaigns\":[\"cmp-1\"],\"access\":{\"id\":\"acc-1\",\"name\":\"Town hall\",\"address\":\"Paris\"}},"
                // A live-event zone: no campaign, its entry is sent to the server.
                + "{\"hash\":\"zone-live\",\"type\":\"GEOFENCE_ZONE\",\"lat\":" + LAT + ",\"lng\":" + LNG
                + ",\"radius\":150,\"liveEvent\":true,\"campaigns\":[],\"access\":{\"id\":\"acc-2\",\"name\":\"Square\",\"address\":\"Paris\"}}],"
                + "\"campaigns\":[{\"id\":\"cmp-1\",\"company\":\"c\",\"createdDate\":" + hourAgo + ",\"modifiedDate\":" + hourAgo
                + ",\"deleted\":false,\"simpleId\":\"welcome\",\"name\":\"Welcome\",\"begin\":" + hourAgo + ",\"end\":0,\"capping\":{},"
                + "\"triggers\":{\"dwellTime\":0,\"isPersistent\":0,\"onExit\":0},\"intervals\":[{\"start\":" + hourAgo + ",\"end\":0}],"
                + "\"notification\":{\"title\":\"Bienvenue\",\"description\":\"Near the town hall\"},\"tz\":\"Europe/Paris\",\"realTimeContent\":false}]}");

        sdk.receiveLocation(LAT + 0.0003, LNG);

        JsonObject body = JsonParser.parseString(sdk.take(CACHE)).getAsJsonObject();
        assertEquals(LAT + 0.0003, body.getAsJsonObject("loc").get("lat").getAsDouble(), 1e-6);
        Notification notification = sdk.notification("Bienvenue");
        assertEquals("Near the town hall", notification.extras.getString(Notification.EXTRA_TEXT));

        JsonObject event = JsonParser.parseString(sdk.take(EVENTS)).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("zone-live", event.get("zone").getAsString());
        assertEquals(LAT + 0.0003, event.get("lat").getAsDouble(), 1e-6);
    }
}
