/*
 * Serves a zone cache with three geofence zones and walks a device through them by sending fixes.
 * The first fix triggers the cache request, notifies the town-hall campaign, whose tap opens its
 * uri, and records the live-event zone's entry. Moving about 1 km north then exits the first zone.
 * After a second fix there, the market campaign notifies, and since it has no uri its tap opens
 * the launcher. The live event taken last must carry the first fix's coordinates.
 */
package com.zenratec.herow.detection;

import static com.zenratec.herow.HerowTestServer.CACHE;
import static com.zenratec.herow.detection.DetectionTestSupport.EVENTS;
import static com.zenratec.herow.detection.DetectionTestSupport.LAT;
import static com.zenratec.herow.detection.DetectionTestSupport.LNG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocationStatus;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.herow.HerowTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A location fetches the zone cache; the zones it is in notify their campaign, whose tap opens its link, or send
 * their live event.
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
        // Dates one hour back make both campaigns already running.
        long hourAgo = System.currentTimeMillis() - 3600000;
        // zone-1 (100 m) and zone-live (150 m) are centred on LAT, LNG; zone-2 (120 m) lies 0.009°
        // north, about 1 km away.
        sdk.server.answer(CACHE, "{\"zones\":[{\"hash\":\"zone-1\",\"type\":\"GEOFENCE_ZONE\",\"lat\":" + LAT + ",\"lng\":" + LNG
                + ",\"radius\":100,\"liveEvent\":false,\"campaigns\":[\"cmp-1\"],\"access\":{\"id\":\"acc-1\",\"name\":\"Town hall\",\"address\":\"Paris\"}},"
                // A zone 1 km north, whose campaign's notification has no uri.
                + "{\"hash\":\"zone-2\",\"type\":\"GEOFENCE_ZONE\",\"lat\":" + (LAT + 0.009) + ",\"lng\":" + LNG
                + ",\"radius\":120,\"liveEvent\":false,\"campaigns\":[\"cmp-2\"],\"access\":{\"id\":\"acc-3\",\"name\":\"Market\",\"address\":\"Paris\"}},"
                // A live-event zone: no campaign, its entry is sent to the server.
                + "{\"hash\":\"zone-live\",\"type\":\"GEOFENCE_ZONE\",\"lat\":" + LAT + ",\"lng\":" + LNG
                + ",\"radius\":150,\"liveEvent\":true,\"campaigns\":[],\"access\":{\"id\":\"acc-2\",\"name\":\"Square\",\"address\":\"Paris\"}}],"
                + "\"campaigns\":[{\"id\":\"cmp-1\",\"company\":\"c\",\"createdDate\":" + hourAgo + ",\"modifiedDate\":" + hourAgo
                + ",\"deleted\":false,\"simpleId\":\"welcome\",\"name\":\"Welcome\",\"begin\":" + hourAgo + ",\"end\":0,\"capping\":{},"
                + "\"triggers\":{\"dwellTime\":0,\"isPersistent\":0,\"onExit\":0},\"intervals\":[{\"start\":" + hourAgo + ",\"end\":0}],"
                + "\"notification\":{\"title\":\"Bienvenue\",\"description\":\"Near the town hall\",\"uri\":\"milaza://place/bellecour\"},"
                + "\"tz\":\"Europe/Paris\",\"realTimeContent\":false},"
                + "{\"id\":\"cmp-2\",\"company\":\"c\",\"createdDate\":" + hourAgo + ",\"modifiedDate\":" + hourAgo
                + ",\"deleted\":false,\"simpleId\":\"market\",\"name\":\"Market\",\"begin\":" + hourAgo + ",\"end\":0,\"capping\":{},"
                + "\"triggers\":{\"dwellTime\":0,\"isPersistent\":0,\"onExit\":0},\"intervals\":[{\"start\":" + hourAgo + ",\"end\":0}],"
                + "\"notification\":{\"title\":\"Market day\",\"description\":\"On the square\"},\"tz\":\"Europe/Paris\",\"realTimeContent\":false}]}");

        // 0.0003° is about 33 m north: inside zone-1 and zone-live, and about 967 m (0.0087°) from
        // zone-2, so only cmp-1 notifies.
        sdk.receiveLocation(LAT + 0.0003, LNG);

        JsonObject body = JsonParser.parseString(sdk.take(CACHE)).getAsJsonObject();
        // The cache request carries the fix that triggered it; the 1e-6 tolerance absorbs
        // floating-point error.
        assertEquals(LAT + 0.0003, body.getAsJsonObject("loc").get("lat").getAsDouble(), 1e-6);
        // The notification is found by its campaign title.
        Notification notification = sdk.notification("Bienvenue");
        assertEquals("Near the town hall", notification.extras.getString(Notification.EXTRA_TEXT));
        // The campaign's uri opens on the tap; without one, the launcher activity opens.
        Intent link = sdk.tap(notification);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("milaza://place/bellecour", link.getDataString());
        // In zone-2 only: the first fix there leaves zone-1 exited, still in proximity, until the next one.
        sdk.receiveLocation(LAT + 0.009, LNG);
        // Returns true once zone-1 reports EXITED and null otherwise, so await keeps polling until
        // the exit has been handled.
        DetectionTestSupport.await(() -> {
            for (GeographicPlaceLocation place : GeographicPlaceLocationManager.INSTANCE.getGeographicPlaceLocations()) {
                if (place.getId().equals("zone-1") && place.geographicPlaceLocationStatus() == GeographicPlaceLocationStatus.EXITED) return true;
            }
            return null;
        });
        // The same coordinates again; the await above makes sure the exit was processed before
        // this fix is sent.
        sdk.receiveLocation(LAT + 0.009, LNG);
        Intent launcher = sdk.tap(sdk.notification("Market day"));
        // cmp-2 has no uri, so its tap yields a MAIN intent in the launcher category.
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));

        // Only the first event is read; it has to be zone-live's entry.
        JsonObject event = JsonParser.parseString(sdk.take(EVENTS)).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("zone-live", event.get("zone").getAsString());
        // The event's latitude is the first fix's, the fix on which the live zone was entered.
        assertEquals(LAT + 0.0003, event.get("lat").getAsDouble(), 1e-6);
    }
}
