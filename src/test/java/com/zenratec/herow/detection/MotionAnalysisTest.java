/*
 * Feeds one WALKING transition to the motion receiver as Play services would deliver it and waits
 * until it is stored. It then sends a fix stamped 1.5 s in the past, which by the server's 1 s
 * setting closes a motion log, followed by a current fix. The stored motion must move into that
 * log, and after an immediate push a MOTION_ANALYSIS log must carry exactly that one WALKING
 * motion.
 */
package com.zenratec.herow.detection;

import static com.zenratec.herow.detection.DetectionTestSupport.LAT;
import static com.zenratec.herow.detection.DetectionTestSupport.LNG;
import static com.zenratec.herow.detection.DetectionTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.zenratec.connectplace.provider.context.model.motion.MotionBroadcastReceiver;
import com.zenratec.herow.HerowTestApplication;
import com.zenratec.herow.analytics.HerowAnalyticsManager;
import com.zenratec.herow.analytics.sqlite.dao.MotionAnalysisDao;
import com.zenratec.herow.analytics.sqlite.dao.MotionDao;
import com.zenratec.herow.analytics.sqlite.model.Motion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/**
 * Activity transitions from Play services reach the motion analysis, which sends them in its log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class MotionAnalysisTest {
    private final DetectionTestSupport sdk = new DetectionTestSupport();

    @Before
    public void setUp() throws Exception {
        // Both the platform and the Play services activity-recognition permissions are granted
        // before the start, so the SDK starts with them in place.
        shadowOf(sdk.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION,
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        sdk.start();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void transitionIsStoredAndSentInTheMotionAnalysisLog() {
        // The intent targets the receiver; the result is serialized under the extra name Play
        // services uses for transition results.
        Intent intent = new Intent(sdk.app, MotionBroadcastReceiver.class);
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Collections.singletonList(
                new ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                        SystemClock.elapsedRealtimeNanos()))), intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");

        // onReceive is called directly, with no broadcast dispatch.
        new MotionBroadcastReceiver().onReceive(sdk.app, intent);

        // The DAO reads the SDK's own database through its db manager.
        final MotionDao motions = new MotionDao(sdk.initializer.getHerowDbManager());
        // Polls until at least one motion is stored, then returns the list.
        List<Motion> stored = await(() -> motions.getMotions().isEmpty() ? null : motions.getMotions());
        assertEquals("WALKING", stored.get(0).getType());

        // The server's setting closes a log after 1 s without a location: the stored motion goes in it.
        sdk.receiveLocation(LAT, LNG, System.currentTimeMillis() - 1500);
        // Handled before the next one, which would otherwise replace it as the location state.
        final MotionAnalysisDao logs = new MotionAnalysisDao(sdk.initializer.getHerowDbManager());
        // Waits until a current log exists.
        await(logs::getCurrentLog);
        sdk.receiveLocation(LAT, LNG);
        // Waits until the stored motions have been emptied into the log.
        await(() -> motions.getMotions().isEmpty() ? true : null);
        // Sends the logs at once, without waiting for a scheduled push.
        HerowAnalyticsManager.getInstance().pushLogsNow();
        // Matches only a log with exactly one motion, of type WALKING.
        sdk.log("MOTION_ANALYSIS", log -> log.getAsJsonArray("motions").size() == 1
                && "WALKING".equals(log.getAsJsonArray("motions").get(0).getAsJsonObject().get("type").getAsString()));
    }
}
