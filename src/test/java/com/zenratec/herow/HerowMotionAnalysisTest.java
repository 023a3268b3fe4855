/*
 * Checks that the motion analysis manager turns a run of nearby location fixes into one STATIC log
 * once a far fix arrives, and stores it where the logs handler keeps it. The test feeds the
 * manager fixes directly instead of going through the location receiver. It then polls the logs
 * table for a MOTION_ANALYSIS entry. The local server is started only so the initializer, its
 * database and its optins exist.
 */
package com.zenratec.herow;

import static com.zenratec.herow.HerowTestServer.await;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.LocationResultState;
import com.zenratec.herow.analytics.HerowAnalyticsManager;
import com.zenratec.herow.analytics.HerowMotionAnalysisManager;
import com.zenratec.herow.analytics.model.AnalyticSdkSetup;
import com.zenratec.herow.analytics.sqlite.MotionAnalysisParameters;
import com.zenratec.herow.analytics.sqlite.dao.LogsDao;
import com.zenratec.util.connection.Network;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Motion analysis: a stay at one place becomes a STATIC log, sent when the device leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class HerowMotionAnalysisTest {

    private final HerowTestServer server = new HerowTestServer();

    @After
    public void tearDown() throws Exception {
        // Stops the MockWebServer after each test so that the next test starts its own.
        server.shutdown();
    }

    /**
     * Wraps a GPS fix in the state object that onLocationUpdate consumes; time is the fix
     * timestamp the log reports back.
     */
    private static LocationResultState location(double lat, double lng, long time) {
        return new LocationResultState(new GeographicLocation("gps", lat, lng, time));
    }

    @Test
    public void aStayBecomesAStaticLogWithItsEventsWhenTheDeviceLeaves() throws Exception {
        // start() must run first: it initializes the app and the url type that the database
        // manager and logs handler below rely on.
        HerowInitializer initializer = server.start();
        server.answerOptins(initializer);
        HerowAnalyticsManager analytics = HerowAnalyticsManager.getInstance();
        // Sets the analytics parameters on the shared analytics singleton before the motion
        // manager is built around that same instance.
        analytics.updateParameters(new AnalyticSdkSetup(Network.ALL, 100, 60000));
        HerowMotionAnalysisManager manager = new HerowMotionAnalysisManager(initializer.getHerowDbManager(),
                initializer.getLogsHandler(), analytics);
        // Static after 2 min within 100 m; 600 m away is a move.
        manager.updateParameters(new MotionAnalysisParameters(300000, 120000, 100, 600, 0, 0, 86400000));
        // Backdates the stay by 180 s so that every fix, up to start + 170 s, lies 10 s or more in
        // the past.
        long start = System.currentTimeMillis() - 180000;

        // The three fixes of the stay are about 11 m and 7 m apart and span 150 s, so they stay
        // within 100 m for longer than 2 minutes.
        manager.onLocationUpdate(location(48.8566, 2.3522, start));
        manager.onLocationUpdate(location(48.8567, 2.3522, start + 60000));
        manager.onLocationUpdate(location(48.8566, 2.3523, start + 150000));
        // Reported during the stay, this is the "fg" entry asserted in app_states below.
        manager.onAppInForeground();
        // 1 km north: the stay is over.
        manager.onLocationUpdate(location(48.8656, 2.3522, start + 170000));

        // Waits up to 30 s for the stored log, running the network job between polls; logs of
        // other subtypes are skipped.
        final LogsDao logsDao = new LogsDao(initializer.getHerowDbManager());
        JsonObject data = await(() -> {
            try (Cursor cursor = logsDao.findAllLogs()) {
                while (cursor.moveToNext()) {
                    JsonObject log = JsonParser.parseString(cursor.getString(LogsDao.JSON_LOG_POSITION)).getAsJsonObject();
                    if ("MOTION_ANALYSIS".equals(log.getAsJsonObject("data").get("subtype").getAsString())) {
                        return log.getAsJsonObject("data");
                    }
                }
            }
            return null;
        });
        assertEquals("STATIC", data.get("analysis_type").getAsString());
        assertEquals(start, data.get("start_ts").getAsLong());
        // The end is the last fix inside the stay; the leaving fix at start + 170 s is not part of
        // it, hence 3 locations.
        assertEquals(start + 150000, data.get("end_ts").getAsLong());
        assertEquals(3, data.getAsJsonArray("locations").size());
        // Mean of the three latitudes: (48.8566 + 48.8567 + 48.8566) / 3 = 48.856633…, within
        // 0.00001 of 48.85663.
        assertEquals(48.85663, data.getAsJsonObject("mean_location").get("lat").getAsDouble(), 0.00001);
        assertEquals("fg", data.getAsJsonArray("app_states").get(0).getAsJsonObject().get("state").getAsString());
    }
}
