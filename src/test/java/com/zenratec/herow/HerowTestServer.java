package com.zenratec.herow;

import static com.zenratec.taskmanager.TaskManagerTestSupport.JOB_NETWORK;
import static com.zenratec.taskmanager.TaskManagerTestSupport.runJob;
import static com.zenratec.taskmanager.TaskManagerTestSupport.startTaskManager;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.herow.url.TokenLogin;
import com.zenratec.herow.url.UrlRootHerow;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlManager;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A loopback stand-in for the Herow platform: answers "METHOD /path" with the response given by the
 * test (the token endpoint always answers), 404 otherwise, and records every request. start()
 * starts the task manager and points the SDK's LOCAL url type at it, with the app credentials set.
 */
public class HerowTestServer {
    public static final String TOKEN = "POST /auth/authorize/token";
    public static final String CONFIG = "GET /mobileSdk/config";
    public static final String USER_INFO = "PUT /v2/sdk/userinfo";
    public static final String LOGS = "POST /stat/queue";
    public static final String CACHE = "POST /sdk/cache/content";
    public static final String CONTENT = "POST /v2/sdk/content";
    public static final String APP_DEMO = "GET /v2/sdk/appdemo";

    public final MockWebServer server = new MockWebServer();
    public final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    public HerowTestServer() {
        answer(TOKEN, "{\"accessToken\":\"token-1\",\"expiresIn\":3600,\"refreshToken\":\"refresh-1\"}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                int query = path.indexOf('?');
                MockResponse answer = answers.get(request.getMethod() + " " + (query < 0 ? path : path.substring(0, query)));
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
    }

    public HerowTestServer answer(String request, String body) {
        return answer(request, new MockResponse().setBody(body));
    }

    public HerowTestServer answer(String request, MockResponse response) {
        answers.put(request, response);
        return this;
    }

    public HerowInitializer start() throws Exception {
        Application application = ApplicationProvider.getApplicationContext();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        // A device has an ANDROID_ID, sent as X-DEVICE-ID.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        startTaskManager(application);
        server.start(InetAddress.getLoopbackAddress(), 0);
        String root = server.url("/").toString();
        root = root.substring(0, root.length() - 1);
        // The SDK's own setting: a root for a url type, given Base64-encoded like the built-in ones.
        UrlManager.INSTANCE.associate(Url.UrlType.LOCAL, new UrlRootHerow(
                Base64.encodeToString(root.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                new TokenLogin("client-id", "client-secret", "http://localhost/redirect", false)));
        return HerowInitializer.getInstance().initUrlType(Url.UrlType.LOCAL).initApp("project-1", "project-token");
    }

    public void answerOptins(HerowInitializer initializer) {
        initializer.updateOptin(com.zenratec.herow.optin.OPTIN.USER_DATA, true);
        initializer.updateOptin(com.zenratec.herow.optin.OPTIN.STATUS, true);
        initializer.allOptinsAreUpdated();
    }

    /**
     * The next request sent with this method and path, running the network job as the system
     * would until it comes (10 s at most).
     */
    public RecordedRequest take(final String request) {
        return await(new Callable<RecordedRequest>() {
            @Override
            public RecordedRequest call() {
                for (RecordedRequest recorded = requests.poll(); recorded != null; recorded = requests.poll()) {
                    if (request.equals(recorded.getMethod() + " " + recorded.getPath().split("\\?")[0])) {
                        return recorded;
                    }
                }
                return null;
            }
        });
    }

    /**
     * Waits up to 30 s for a non-null value, running the network job meanwhile.
     */
    public static <T> T await(Callable<T> value) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                T result = value.call();
                if (result != null) {
                    return result;
                }
                runJob(JOB_NETWORK);
                Thread.sleep(50);
            }
            return value.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }
}
