/*
 * Drives the initializer against a local server: synchronize() with and without answered optins, a
 * setup with sparse sections, the user info PUT triggered by a push id, the demo login, and
 * reset(). Each test starts the server in setUp, registers a listener that writes outcome strings
 * to a shared queue, and preloads the user info and config answers. Tests then wait on recorded
 * requests or on that queue. tearDown clears the user connection singleton and stops the server,
 * so no token or setup carries over.
 */
package com.zenratec.herow;

import static com.zenratec.herow.HerowTestServer.APP_DEMO;
import static com.zenratec.herow.HerowTestServer.CONFIG;
import static com.zenratec.herow.HerowTestServer.TOKEN;
import static com.zenratec.herow.HerowTestServer.USER_INFO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratec.herow.asyncTask.sdk.HerowSynchroListener;
import com.zenratec.herow.cache.CacheParameters;
import com.zenratec.herow.model.HerowLoggedUser;
import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.herow.model.sdk.HerowSdkSetup;
import com.zenratec.herow.optin.OPTIN;
import com.zenratec.herow.user.HerowSignInReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * HerowInitializer against a local server: synchronize() and its optin gate, the user info PUT,
 * the demo login and reset().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HerowTestApplication.class)
public class HerowSynchronizationTest {

    /**
     * The config answer: its setup name is asserted as "success setup-1" and its cacheInterval as
     * the cache interval; the JSON ends with two closing braces, which the sparse-setup test
     * relies on.
     */
    private static final String SETUP = "{\"setup\":{\"name\":\"setup-1\",\"modifiedDate\":\"2024-05-01T10:00:00.000+0000\","
            + "\"referenceDate\":\"2030-01-01T00:00:00.000+0000\",\"schedulingInterval\":600000,\"cacheInterval\":3600000}}";

    private final HerowTestServer server = new HerowTestServer();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Only success and failure are recorded; the in-progress and finished callbacks are ignored,
     * so each synchronize adds exactly one entry.
     */
    private final HerowSynchroListener listener = new HerowSynchroListener() {
        @Override
        public void onSynchroInProgress() {
        }

        @Override
        public void onSynchroSuccess(HerowSdkSetup herowSdkSetup) {
            events.add("success " + herowSdkSetup.getName());
        }

        @Override
        public void onSynchroFinished() {
        }

        @Override
        public void onSynchroFail(int httpErrorCode, String message) {
            events.add("fail " + httpErrorCode);
        }
    };
    private HerowInitializer initializer;

    @Before
    public void setUp() throws Exception {
        initializer = server.start();
        // Registered before any synchronize so that no outcome is missed.
        initializer.registerSynchroListener(listener);
        // answer() returns the server, so the two answers chain; a later answer for the same key
        // replaces the earlier one in the map.
        server.answer(USER_INFO, "{\"herowId\":\"herow-1\",\"modifiedDate\":1700000000000}").answer(CONFIG, SETUP);
    }

    @After
    public void tearDown() throws Exception {
        // The token outlives the test otherwise.
        HerowUserConnect.getInstance().reset();
        server.shutdown();
    }

    @Test
    public void synchronizeSendsNothingBeforeTheOptinsAreAnswered() throws Exception {
        // The optins are not answered here, so the initializer refuses to synchronize.
        initializer.synchronize();

        // The 412 failure comes within 10 s, and the request count of zero shows that not even the
        // token request was sent.
        assertEquals("fail 412", events.poll(10, TimeUnit.SECONDS));
        assertEquals(0, server.server.getRequestCount());
    }

    @Test
    public void synchronizeGetsATokenThenTheConfigAndAppliesTheSetup() throws Exception {
        server.answerOptins(initializer);

        initializer.synchronize();

        // The token request is a password grant built from the project id and token given to
        // initApp and the client id given to TokenLogin in start().
        String form = server.take(TOKEN).getBody().readUtf8();
        assertTrue(form, form.contains("grant_type=password") && form.contains("username=project-1")
                && form.contains("password=project-token") && form.contains("client_id=client-id"));
        RecordedRequest config = server.take(CONFIG);
        // The config call carries the access token from the token answer, the project id and the
        // ANDROID_ID that start() wrote.
        assertEquals("OAuth token-1", config.getHeader("Authorization"));
        assertEquals("project-1", config.getHeader("X-SDK"));
        assertEquals("device-1", config.getHeader("X-DEVICE-ID"));
        // poll() returns null while the queue is empty, so await keeps running the network job
        // until the success entry arrives.
        assertEquals("success setup-1", HerowTestServer.await(events::poll));

        // The setup name becomes the current version name and its cacheInterval of 3600000 ms is
        // applied to the cache parameters.
        assertTrue(initializer.getSdkSynchroStatus().isLoaded());
        assertEquals("setup-1", initializer.getSdkSynchroStatus().getCurrentVersionName());
        assertEquals(3600000, CacheParameters.instance.getCacheInterval());
        // The reference date sets the server clock: 2030 is years ahead of the device clock.
        assertTrue(initializer.getServerTimeProvider().currentTimeMillis() >= 1893456000000L);
    }

    @Test
    public void aSetupWhoseGeodetectionHasNoGeofenceAndContextNoMotionIsStillApplied() throws Exception {
        // Dropping the final brace of SETUP leaves the setup object closed and the root open; the
        // appended sections and the closing brace make it whole again.
        server.answer(CONFIG, SETUP.substring(0, SETUP.length() - 1)
                + ",\"geodetection\":{\"geolocation\":{\"scanInForeground\":true,\"scanInBackground\":false}},"
                + "\"context\":{}}");
        server.answerOptins(initializer);

        initializer.synchronize();

        // Success here shows a geodetection without geofence and a context without motion are
        // accepted.
        assertEquals("success setup-1", HerowTestServer.await(events::poll));
    }

    @Test
    public void customAndPushIdsAreSentByPutAndTheHerowIdIsKept() throws Exception {
        server.answerOptins(initializer);
        // Set before the push id, so the PUT carries both ids.
        initializer.setCustomId("custom-1");

        // A new push id starts a synchronization, which sends the user info first.
        initializer.setPushId("push-1");

        // take() runs the network job until this PUT shows up, skipping requests with other keys.
        RecordedRequest put = server.take(USER_INFO);
        assertEquals("application/json", put.getHeader("Content-Type"));
        JsonObject body = JsonParser.parseString(put.getBody().readUtf8()).getAsJsonObject();
        assertEquals("custom-1", body.get("customId").getAsString());
        assertEquals("push-1", body.get("pushId").getAsString());
        // Two optins, USER_DATA and STATUS, as answerOptins set them.
        assertEquals(2, body.getAsJsonArray("optins").size());
        // The config request follows the user info in the same synchronization; waiting for it
        // means the PUT answer has been applied.
        server.take(CONFIG);
        // The herowId comes from the server's answer, and a successful send clears the
        // need-to-send flag.
        assertEquals("herow-1", initializer.getUserInfo().getHerowId());
        assertFalse(initializer.getUserInfo().isNeedToBeSend());
    }

    @Test
    public void demoLoginReportsTheUserAndResetClearsTheSdkState() throws Exception {
        server.answer(APP_DEMO, "{\"id\":\"user-1\",\"login\":\"demo@example.com\"}");
        server.answerOptins(initializer);
        initializer.setCustomId("custom-1");
        // The login only runs after a synchronization has fetched the token that the demo request
        // carries.
        initializer.synchronize();
        assertEquals("success setup-1", HerowTestServer.await(events::poll));

        initializer.login(new HerowSignInReceiver() {
            @Override
            public void signInResponseReceived(boolean success, HerowLoggedUser user, int httpCode) {
                events.add(success + " " + user.getLogin() + " " + httpCode);
            }
        });
        // The demo request is authorized with the token fetched by the earlier synchronization.
        assertEquals("OAuth token-1", server.take(APP_DEMO).getHeader("Authorization"));
        assertEquals("true demo@example.com 200", HerowTestServer.await(events::poll));

        // reset() is checked on each piece of state: no loaded setup, optins never asked,
        // USER_DATA refused, and user info without a herowId that must be sent again.
        initializer.reset();
        assertFalse(initializer.getSdkSynchroStatus().isLoaded());
        assertTrue(initializer.optinsNeverAsked());
        assertFalse(initializer.isOptinAuthorized(OPTIN.USER_DATA));
        assertNull(initializer.getUserInfo().getHerowId());
        assertTrue(initializer.getUserInfo().isNeedToBeSend());
    }
}
