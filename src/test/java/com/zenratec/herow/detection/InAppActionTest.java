/*
 * Registers an in-app action listener, serves a zone cache with one geofence zone whose campaign
 * carries an in-app action, starts an activity so the app is in the foreground, and then sends a
 * fix at the zone's centre. The listener must receive the action, and a GEOFENCE_ZONE_ALERT log
 * must name the zone. A second detection must deliver the very same cached action object.
 * Launching an activity with that action in its intent must log a REDIRECT of type ALERT for the
 * zone.
 */
package com.zenratec.herow.detection;

import static com.zenratec.herow.HerowTestServer.CACHE;
import static com.zenratec.herow.detection.DetectionTestSupport.LAT;
import static com.zenratec.herow.detection.DetectionTestSupport.LNG;
import static com.zenratec.herow.detection.DetectionTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import com.zenratec.connectplace.actions.inappaction.InAppActionListener;
import com.zenratec.connectplace.actions.inappaction.InAppActionStatusManager;
import com.zenratec.connectplace.actions.inappaction.enums.InAppActionRemoveStatus;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.herow.HerowTestApplication;
import com.zenratec.herow.detection.analytics.loggenerator.LogGeneratorRedirectInAppAction;
import com.zenratec.herow.detection.bridge.HerowPlaceInAppAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * In foreground, an entered zone whose campaign has an in-app action is handed to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class InAppActionTest {
    /**
     * A new support object for each test method, started and stopped around it.
     */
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
    public void zoneWithAnInAppActionReachesTheAppsListenerInForeground() {
        // poll returns null while the queue is empty, which keeps await waiting until the listener
        // has added an action.
        final LinkedBlockingQueue<PlaceInAppAction> shown = new LinkedBlockingQueue<>();
        sdk.manager.registerInAppActionListener(new InAppActionListener() {
            @Override
            public boolean createInAppAction(PlaceInAppAction placeInAppAction, InAppActionStatusManager statusManager) {
                // LinkedBlockingQueue is unbounded here, so add returns true, telling the SDK that
                // the action was created.
                return shown.add(placeInAppAction);
            }

            @Override
            public boolean removeInAppAction(PlaceInAppAction placeInAppAction, InAppActionRemoveStatus status) {
                // Every removal is accepted; this test never checks removals.
                return true;
            }
        });
        // Creation, begin and interval start one hour back make the campaign already running when
        // the fixes arrive.
        long hourAgo = System.currentTimeMillis() - 3600000;
        // The cache answer has to be in place before the first fix, since the location is what
        // triggers the cache request; the zone has a 100 m radius around LAT, LNG.
        sdk.server.answer(CACHE, "{\"zones\":[{\"hash\":\"zone-1\",\"type\":\"GEOFENCE_ZONE\",\"lat\":" + LAT + ",\"lng\":" + LNG
                + ",\"radius\":100,\"liveEvent\":false,\"campaigns\":[\"cmp-1\"],\"access\":{\"id\":\"acc-1\",\"name\":\"Shop\",\"address\":\"Paris\"}}],"
                + "\"campaigns\":[{\"id\":\"cmp-1\",\"company\":\"c\",\"createdDate\":" + hourAgo + ",\"modifiedDate\":" + hourAgo
                + ",\"deleted\":false,\"simpleId\":\"shop\",\"name\":\"Shop\",\"begin\":" + hourAgo + ",\"end\":0,\"capping\":{},"
                + "\"triggers\":{\"dwellTime\":0,\"isPersistent\":0,\"onExit\":0},\"intervals\":[{\"start\":" + hourAgo + ",\"end\":0}],"
                + "\"inAppAction\":{\"title\":\"Come in\",\"description\":\"10% off today\",\"tag\":\"shop\"},\"tz\":\"Europe/Paris\",\"realTimeContent\":false}]}");
        // A copy-on-write list lets the test read size and elements while proximity callbacks
        // append to it.
        final List<HerowPlaceInAppAction> detected = new CopyOnWriteArrayList<>();
        // Each callback's whole list is appended, so detected keeps every delivery in order.
        sdk.manager.registerInProximityInForeground(detected::addAll);
        // Started before the fix so that detection finds the app in the foreground and uses the
        // foreground listeners.
        Robolectric.buildActivity(Activity.class).setup();

        // The fix at the zone's centre is well inside its 100 m radius.
        sdk.receiveLocation(LAT, LNG);

        PlaceInAppAction action = await(shown::poll);
        assertEquals("zone-1", action.getPlaceId());
        assertEquals("Come in", action.getTitle());
        // techno_hash ties the alert log to the zone that was entered.
        assertEquals("zone-1", sdk.log("GEOFENCE_ZONE_ALERT").getAsJsonObject("data").get("techno_hash").getAsString());
        // A later detection of the same campaign place reuses the cached action.
        sdk.receiveLocation(LAT + 0.0001, LNG);
        // Waits for a second delivery; returning null keeps await polling.
        await(() -> detected.size() > 1 ? true : null);
        // The first and last deliveries must be the same object, not just equal ones.
        assertSame(detected.get(0), detected.get(detected.size() - 1));

        // The app opens the action's content with it in the intent: an ALERT redirect is logged.
        Robolectric.buildActivity(Activity.class, new Intent().putExtra(LogGeneratorRedirectInAppAction.EXTRA_IN_APP_ACTION,
                (HerowPlaceInAppAction) action)).setup();
        JsonObject redirect = sdk.log("REDIRECT").getAsJsonObject("data");
        // The redirect is typed ALERT and carries the hash of the zone the action came from.
        assertEquals("ALERT", redirect.get("redirect_type").getAsString());
        assertEquals("zone-1", redirect.get("techno_hash").getAsString());
    }
}
