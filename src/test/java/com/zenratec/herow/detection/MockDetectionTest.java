/*
 * Emits a zone and then a beacon through the manager's mock source. Each emission must send a
 * CONTENT request naming the emitted techno. The served content's notification fields must become
 * a notification for the zone.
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
 * Places emitted through HerowDetectionManager's mock source take the path of detected ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class MockDetectionTest {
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
    public void emittedZoneAndBeaconAreResolvedByTheServerAndTheZoneIsNotified() {
        // The campaign's dates and interval start one hour back, so it is already running when
        // content is resolved.
        long hourAgo = System.currentTimeMillis() - 3600000;
        // One geofence item whose poi's beacon-notification fields give the notification's title
        // and description.
        sdk.server.answer(CONTENT, "[{\"type\":\"GEOFENCE_ZONE\",\"access\":{\"id\":\"acc-9\",\"name\":\"Mock\",\"redirectUrl\":\"\","
                + "\"technologies\":[{\"type\":\"GEOFENCE_ZONE\",\"url\":\"\",\"hash\":\"zone-mock\",\"geofence\":{\"radius\":100}}]},"
                + "\"poi\":{\"id\":\"poi-9\",\"accesses\":[\"acc-9\"],\"newCategories\":{\"beacon-notification\":{\"fields\":{"
                + "\"title\":{\"value\":\"Mocked\"},\"description\":{\"value\":\"An emitted zone\"}}}}},"
                + "\"campaign\":{\"id\":\"cmp-9\",\"name\":\"Mock\",\"end\":0,\"createdDate\":" + hourAgo + ",\"modifiedDate\":" + hourAgo
                + ",\"capping\":{},\"intervals\":[{\"start\":" + hourAgo + ",\"end\":0}]}}]");

        // The emitted hash matches the technology hash in the served content.
        sdk.manager.emit("zone-mock", 0);

        // The request body lists the emitted techno under technos; its hash must be the one
        // emitted.
        JsonObject techno = JsonParser.parseString(sdk.take(CONTENT)).getAsJsonObject().getAsJsonArray("technos").get(0).getAsJsonObject();
        assertEquals("zone-mock", techno.get("hash").getAsString());
        // The title and text come from the poi's beacon-notification fields.
        assertEquals("An emitted zone", sdk.notification("Mocked").extras.getString(Notification.EXTRA_TEXT));

        // The zone emission is stopped before the beacon is emitted, and the next CONTENT request
        // taken must be the beacon's.
        sdk.manager.stopEmittingIn(0);
        sdk.manager.emit(UUID, "1", "3", 0);
        techno = JsonParser.parseString(sdk.take(CONTENT)).getAsJsonObject().getAsJsonArray("technos").get(0).getAsJsonObject();
        assertEquals("BEACON", techno.get("type").getAsString());
        // The third argument of the beacon emit comes back as the request's minor.
        assertEquals("3", techno.get("minor").getAsString());
    }
}
