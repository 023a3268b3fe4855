/*
 * Checks that AppStateDetector, once registered as the application's activity lifecycle callback,
 * turns Robolectric-driven activity lifecycles into foreground and background calls on its
 * listener. The listener set up before each test appends one word per call to a list, so every
 * assertion checks both the count and the order of the calls. tearDown unregisters the detector
 * again.
 */
package com.zenratec.connectplace.common.utils.appstate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStateDetectorTest {

    /**
     * Holds one entry per listener call, in arrival order, so each assertion compares the whole
     * sequence seen so far.
     */
    private final List<String> events = new ArrayList<>();
    private final Application application = RuntimeEnvironment.getApplication();
    private final AppStateDetector appStateDetector = new AppStateDetector();

    @Before
    public void setUp() {
        appStateDetector.registerAppStateListener(new AppStateListener() {
            @Override
            public void onAppInForeground() {
                events.add("foreground");
            }

            @Override
            public void onAppInBackground() {
                events.add("background");
            }
        });
        // Without this registration the detector never sees any activity lifecycle and the list
        // stays empty.
        application.registerActivityLifecycleCallbacks(appStateDetector);
    }

    @After
    public void tearDown() {
        application.unregisterActivityLifecycleCallbacks(appStateDetector);
    }

    @Test
    public void reportsForegroundAndBackgroundAsActivitiesStartAndStop() {
        // setup() takes the activity through create, start and resume, so the first started
        // activity yields exactly one foreground event.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("foreground"), events);

        // Going from one activity to another keeps the app in foreground.
        first.pause();
        // The second activity starts before the first one stops, as in a real screen change, so at
        // no point are zero activities started.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertEquals(Arrays.asList("foreground"), events);

        // Stopping the last started activity is what must produce the single background event.
        second.pause().stop();
        assertEquals(Arrays.asList("foreground", "background"), events);

        // Starting the same activity again must bring the app back to foreground.
        second.start().resume();
        assertEquals(Arrays.asList("foreground", "background", "foreground"), events);
    }

    @Test
    public void activityRecreatedForConfigurationChangeIsNoStateChange() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The current configuration is copied and its orientation flipped, so configurationChange
        // sees a real change and recreates the activity.
        Configuration configuration = new Configuration(application.getResources().getConfiguration());
        configuration.orientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

        controller.configurationChange(configuration);

        // Recreation stops the old instance and starts a new one, yet only the first foreground
        // event may be recorded.
        assertEquals(Arrays.asList("foreground"), events);
    }
}
