/*
 * Checks that the test application's start alone creates the detection manager singleton and wires
 * it up. The place detection manager must hold both the beacon and geo sources. The place-content
 * bridge must feed the in-app and global-notification managers into its foreground and background
 * proximity lists. The push center must use the Herow notification maker, and the server's motion
 * settings must reach the motion analysis. An activity resume must also log the location
 * providers' state. Private fields are read by name through ReflectionHelpers, so renaming any of
 * them breaks this test at run time, not at compile time.
 */
package com.zenratec.herow.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.zenratec.connectplace.geodetection.GeoDetectionManager;
import com.zenratec.herow.HerowTestApplication;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisParameters;
import com.zenratec.herow.push.HerowPushCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

/**
 * HerowDetectionManager as HerowInitializer.initContext creates it: every source, listener, server
 * setting and log generator in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class HerowDetectionManagerTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own support
     * object.
     */
    private final DetectionTestSupport sdk = new DetectionTestSupport();

    /**
     * Runs after a failing test too, so the SDK is stopped whatever the assertions did.
     */
    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void initContextCreatesTheManagerWithItsSourcesListenersAndSettings() throws Exception {
        // Created by the application's onCreate, through initContext's reflection.
        Object created = ReflectionHelpers.getStaticField(HerowDetectionManager.class, "INSTANCE");
        // INSTANCE is read before sdk.start, so a non-null value shows that the application's
        // creation made it, not the start.
        assertNotNull(created);
        sdk.start();
        HerowDetectionManager manager = HerowDetectionManager.getInstance();
        // An identity check, not equality: getInstance has to hand back the object reflection
        // created, not build a second one.
        assertSame(created, manager);

        Collection<?> sources = ReflectionHelpers.getField(manager.getPlaceDetectionManager(), "detectionManagers");
        // The place detection manager's source list must hold both the beacon manager and the geo
        // detection singleton.
        assertTrue(sources.contains(manager.getBeaconDetectionManager()));
        assertTrue(sources.contains(GeoDetectionManager.getInstance()));
        Object bridge = ReflectionHelpers.getField(manager, "fromPlaceContentToAction");
        Collection<?> foreground = ReflectionHelpers.getField(bridge, "inProximityInForegrounds");
        Collection<?> background = ReflectionHelpers.getField(bridge, "inProximityInBackgrounds");
        Object notifications = ReflectionHelpers.getField(manager, "enterGlobalNotificationManager");
        // The in-app action manager is expected only among the foreground listeners.
        assertTrue(foreground.contains(ReflectionHelpers.getField(manager, "inAppActionManager")));
        assertTrue(foreground.contains(notifications));
        // The global enter-notification manager is expected in both lists, so entering a zone can
        // notify whether or not the app is in the foreground.
        assertTrue(background.contains(notifications));
        HerowPushCenter pushCenter = sdk.initializer.pushCenter();
        // instanceof is false for null, so this also proves the maker was set.
        assertTrue(ReflectionHelpers.getField(pushCenter, "pushNotificationMaker") instanceof HerowPushNotificationMaker);

        // The server's "analytics" motion settings reach the motion analysis.
        MotionAnalysisParameters motion = ReflectionHelpers.getField(
                ReflectionHelpers.getField(manager, "herowMotionAnalysisManager"), "parameters");
        // 1000 is the server's analytics value; MotionAnalysisTest depends on the same one-second
        // threshold.
        assertEquals(1000, motion.getCommonMaxElapseThreshold());

        // An activity resume checks the location providers and logs their state.
        LocationManager locationManager = (LocationManager) sdk.app.getSystemService(Context.LOCATION_SERVICE);
        // The providers are set before the activity starts because the check runs on resume; GPS
        // on and network off give different values, so swapped fields would fail the predicate.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // setup() drives the activity through create, start and resume, which triggers the
        // provider check.
        Robolectric.buildActivity(Activity.class).setup();
        sdk.log("LOCATION_STATUS", data -> data.get("gps_provider_status").getAsBoolean()
                && !data.get("network_provider_status").getAsBoolean());
    }
}
