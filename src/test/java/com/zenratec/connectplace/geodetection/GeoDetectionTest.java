/*
 * Runs geodetection from end to end: location results and geofence transitions are handed straight
 * to their broadcast receivers, processed through the task manager's StateManager, and observed
 * through the place-in-proximity and geofencing callbacks, which push into static queues.
 * GeoDetectionManager, GeofenceTasks and the callbacks last for the whole process, so they are set
 * up once under a static flag, while every test clears the queues and reloads the same two places,
 * "office" and "airport". Results don't arrive synchronously, so tests poll through await, which
 * idles the main looper between checks and fails after ten seconds. The last test checks that
 * location settings are written to CacheManager and drive the allowed and denied states.
 */
package com.zenratec.connectplace.geodetection;

import static com.zenratec.taskmanager.TaskManagerTestSupport.startTaskManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.cachemanager.CacheManager;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.geodetection.geofence.GeofencingBroadcastReceiver;
import com.zenratec.connectplace.geodetection.geofence.state.GeofenceEventStatus;
import com.zenratec.connectplace.geodetection.init.GeoDetectionParameter;
import com.zenratec.connectplace.geodetection.location.LocationDetectionReceiver;
import com.zenratec.connectplace.geodetection.location.state.BackgroundLocationAllowed;
import com.zenratec.connectplace.geodetection.location.state.ForegroundLocationAllowed;
import com.zenratec.connectplace.geodetection.model.interfaces.GeofencingCallback;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocationStatus;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.connectplace.geodetection.places.LocationHistoric;
import com.zenratec.taskmanager.states.State;
import com.zenratec.taskmanager.states.StateManager;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Location and geofence detection, fed the way Play services does it: a LocationResult broadcast to
 * LocationDetectionReceiver, a geofence transition broadcast to GeofencingBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoDetectionTest {
    /**
     * Office centre; the airport point below lies far enough away to stay outside in the office
     * tests.
     */
    private static final double LAT = 48.8566;
    private static final double LNG = 2.3522;
    private static final double AIRPORT_LAT = 49.0097;
    private static final double AIRPORT_LNG = 2.5479;

    // The manager and the task conditions live as long as the process, so the listeners are registered once.
    private static final BlockingQueue<List<String>> reports = new LinkedBlockingQueue<>();
    /**
     * Receives each geofence event the GEOFENCES callback gets, in order.
     */
    private static final BlockingQueue<GeofenceEventStatus> geofenceEvents = new LinkedBlockingQueue<>();
    /**
     * Foreground and background reports go to the same queue as lists of place ids, so the tests
     * don't depend on which mode reported.
     */
    private static final PlaceInProximityInForeground FOREGROUND = (manager, places) -> reports.add(ids(places));
    private static final PlaceInProximityInBackground BACKGROUND = (manager, places) -> reports.add(ids(places));
    private static final GeofencingCallback GEOFENCES = (location, event) -> geofenceEvents.add(event);
    /**
     * Guards the one-time registration, since the manager and the task conditions keep what was
     * registered.
     */
    private static boolean tasksInitialized;

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Fine location is granted before the manager and its tasks start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startTaskManager(app);
        GeoDetectionManager<?> manager = GeoDetectionManager.initInstance(app, null);
        if (!tasksInitialized) {
            GeofenceTasks.init();
            manager.registerPlaceInProximityInForeground(FOREGROUND);
            manager.registerPlaceInProximityInBackground(BACKGROUND);
            manager.registerGeofencingCallback(GEOFENCES);
            tasksInitialized = true;
        }
        // The queues are static, so entries left by an earlier test are dropped here.
        reports.clear();
        geofenceEvents.clear();
        GeographicPlaceLocationManager places = GeographicPlaceLocationManager.INSTANCE;
        // Reset before adding, so exactly two places exist, with radii 100 and 300; then the list
        // is marked complete.
        places.resetPlaceLocations();
        places.addGeographicPlaceLocationList(Arrays.asList(
                new GeographicPlaceLocation("office", LAT, LNG, 100),
                new GeographicPlaceLocation("airport", AIRPORT_LAT, AIRPORT_LNG, 300)));
        places.allNewGeographicPlacesReceived();
    }

    @Test
    public void locationResultUpdatesHistoricAndPlacesAndReportsThoseInRange() {
        long now = System.currentTimeMillis();
        // Fresh but 800 m imprecise, near a place: fails the validity rules and is dropped.
        receiveLocation("significant_movement_provider", location(AIRPORT_LAT, AIRPORT_LNG, 800, now));
        // Waits until the dropped fix is fully handled, so no later report can come from it.
        barrier();
        // 60 m from the office centre, precise enough for a significant movement fix.
        Location fix = location(LAT + 0.00054, LNG, 30, now - 1000);
        receiveLocation("significant_movement_provider", fix);

        // Empty reports are skipped until one naming a place arrives.
        assertEquals(Collections.singletonList("office"), awaitReport(ids -> !ids.isEmpty()));
        assertTrue(LocationHistoric.INSTANCE.lastLocation().samePosition(fix));
        GeographicPlaceLocation office = place("office");
        assertEquals(GeographicPlaceLocationStatus.ENTERED, office.geographicPlaceLocationStatus());
        // The distance may be off by 1 m either way from 60.
        assertEquals(60, office.distanceToLastLocation(), 1);
        // The airport, about 17 km from the fix, stays outside.
        assertEquals(GeographicPlaceLocationStatus.OUTSIDE, place("airport").geographicPlaceLocationStatus());
    }

    @Test
    public void geofenceTransitionPushesTheEnterAndExitEvents() {
        // Transition 1 is the Play services geofence enter code; 2, used below, is exit.
        receiveGeofence(1, location(LAT, LNG, 20, System.currentTimeMillis()));
        assertEquals(GeofenceEventStatus.ENTER, await(() -> geofenceEvents.poll(20, TimeUnit.MILLISECONDS)));
        // The triggering location is also handled as a fix.
        assertEquals(Collections.singletonList("office"), awaitReport(ids -> ids.contains("office")));

        // LAT + 0.01 is about 1.1 km north, well outside the office radius, so the triggering
        // location also makes the office exit.
        receiveGeofence(2, location(LAT + 0.01, LNG, 20, System.currentTimeMillis()));
        assertEquals(GeofenceEventStatus.EXIT, await(() -> geofenceEvents.poll(20, TimeUnit.MILLISECONDS)));
        // The callable returns null until the office reads EXITED, which keeps await polling.
        await(() -> place("office").geographicPlaceLocationStatus() == GeographicPlaceLocationStatus.EXITED ? true : null);
    }

    @Test
    public void locationSettingsPersistAndSwitchLocationOnAndOff() {
        GeoDetectionParameter parameter = GeoDetectionParameter.INSTANCE;
        CacheManager cache = CacheManager.Companion.getINSTANCE();

        parameter.setLocationInForegroundEnabled(true);
        parameter.setLocationInBackgroundEnabled(true);
        // The setters write synchronously; reading with the opposite default proves the stored
        // value, as in the false checks with default true below.
        assertTrue(cache.getBoolean("GeoDetectionParameter.LOCATION_IN_FOREGROUND", false));
        assertTrue(cache.getBoolean("GeoDetectionParameter.LOCATION_IN_BACKGROUND", false));
        // The state changes happen asynchronously, so they are awaited, not read once.
        awaitState(GeodetectionStates.FOREGROUND_LOCATION_ALLOWED);
        awaitState(GeodetectionStates.BACKGROUND_LOCATION_ALLOWED);

        parameter.setLocationInForegroundEnabled(false);
        parameter.setLocationInBackgroundEnabled(false);
        assertFalse(parameter.locationInForegroundEnabled());
        assertFalse(cache.getBoolean("GeoDetectionParameter.LOCATION_IN_FOREGROUND", true));
        assertFalse(cache.getBoolean("GeoDetectionParameter.LOCATION_IN_BACKGROUND", true));
        awaitState(GeodetectionStates.FOREGROUND_LOCATION_DENIED);
        awaitState(GeodetectionStates.BACKGROUND_LOCATION_DENIED);
    }

    private void receiveLocation(String provider, Location location) {
        // The action carries the provider name, and the extra key is the one LocationResult is
        // read back from in an intent.
        Intent intent = new Intent(app, LocationDetectionReceiver.class).setAction(provider)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location)));
        // The receiver is called directly instead of sending a broadcast.
        new LocationDetectionReceiver().onReceive(app, intent);
    }

    private void receiveGeofence(int transition, Location location) {
        // The extras mirror a geofencing event intent: transition code, empty geofence list and
        // triggering location.
        Intent intent = new Intent(app, GeofencingBroadcastReceiver.class)
                .setAction(GeofencingBroadcastReceiver.ACTION_RECEIVE_GEOFENCE)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>())
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);
        new GeofencingBroadcastReceiver().onReceive(app, intent);
    }

    /** Returns once the state manager has handled every state pushed so far. */
    private static void barrier() {
        // This relies on the manager handling states in the order they were pushed.
        StateManager.INSTANCE.pushAndWait(StateManager.INSTANCE.obtainState(LocationResultState.class));
    }

    private static Location location(double latitude, double longitude, float accuracy, long time) {
        // The provider name is fixed; only position, accuracy and time vary between fixes.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private static GeographicPlaceLocation place(String id) {
        for (GeographicPlaceLocation place : GeographicPlaceLocationManager.INSTANCE.getGeographicPlaceLocations()) {
            if (place.getId().equals(id)) return place;
        }
        // An unknown id fails the test with that id as the message.
        throw new AssertionError(id);
    }

    private static List<String> ids(List<? extends Place> places) {
        List<String> ids = new ArrayList<>();
        for (Place place : places) {
            ids.add(place.getId());
        }
        return ids;
    }

    private static void awaitState(State expected) {
        // obtainState by class gives the current state of that kind; equality with the expected
        // one ends the wait.
        await(() -> expected.equals(StateManager.INSTANCE.obtainState(expected.getClass())) ? true : null);
    }

    private static List<String> awaitReport(Predicate<List<String>> wanted) {
        return await(() -> {
            // Reports that fail the predicate are still taken off the queue and lost.
            List<String> report = reports.poll(20, TimeUnit.MILLISECONDS);
            return report != null && wanted.test(report) ? report : null;
        });
    }

    /** Waits up to 10 s for a non-null value, running what the main thread has been given meanwhile. */
    private static <T> T await(Callable<T> value) {
        // Each round, until 10000 ms have passed, idles the main looper, checks the value and
        // sleeps 10 ms; any exception from the check, interruption included, becomes an
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                T result = value.call();
                if (result != null) return result;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }
}
