/*
 * Exercises ConnectionManager against a loopback MockWebServer. Requests pass through the task
 * manager's HTTP queue, so each needs runJob(JOB_NETWORK) before it is sent, and parsed values or
 * error codes land on a queue that the listener fills. One test shows a repeated cached request
 * answered at once from the file while the network answer only rewrites it; the other shows a 404
 * passed through and an unparsable body turned into 418 with no cache file left.
 */
package com.zenratec.util.connection.manager;

import static com.zenratec.taskmanager.TaskManagerTestSupport.JOB_NETWORK;
import static com.zenratec.taskmanager.TaskManagerTestSupport.await;
import static com.zenratec.taskmanager.TaskManagerTestSupport.runJob;
import static com.zenratec.taskmanager.TaskManagerTestSupport.startTaskManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.connection.ConnectorParameter;
import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlRoot;
import com.zenratec.util.connection.manager.parser.ResponseParserHashMap;
import com.zenratec.util.file.FileDescription;
import com.zenratec.util.file.FileManager;
import com.zenratec.util.file.FileUtils.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The cached request pipeline: ConnectionManager, Connector and the task manager's HTTP queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * Holds the parsed "name" on success or the Integer error code on failure, so each assertion
     * tells which path ran.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
    private final ResponseListener<Map<String, Object>> listener = new ResponseListener<Map<String, Object>>() {
        @Override
        public void responseReceived(Map<String, Object> object, ServerParameters serverParameters) {
            // A map without "name" gives null, and LinkedBlockingQueue.add throws
            // NullPointerException on null.
            answers.add(object.get("name"));
        }

        @Override
        public void responseFailed(int errorCode, String errorMessage, Exception e, ServerParameters serverParameters) {
            answers.add(errorCode);
        }
    };
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Application application = ApplicationProvider.getApplicationContext();
        // Granted as Android does at install time; the HTTP queue waits for it.
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        // Started before FileManager and the server, and it returns only once the dispatcher is
        // up, so requests in the tests find it running.
        startTaskManager(application);
        FileManager.INSTANCE.initialize(application, 32768);
        server = new MockWebServer();
        // Port 0 lets the system choose a free port; url() reads it back from the server.
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Url url(String path) {
        String root = server.url("/").toString();
        // server.url("/") ends in a slash, which is cut off before addPath: url("config") is then
        // requested as path /config, as the first test checks.
        return new Url(new UrlRoot(root.substring(0, root.length() - 1), false)).addPath(path);
    }

    private void request(Url url, boolean useCache) {
        ConnectorParameter parameter = ConnectionManager.compatibleParameters(HTTPMethod.GET, url);
        // true in the caching test, false in the failure test so that no cached answer can come
        // before the network one.
        parameter.setUseCache(useCache);
        ConnectionManager.INSTANCE.request(parameter, new ResponseParserHashMap(), listener);
    }

    private static FileDescription cacheFile(Url url) {
        // The name must match the file the pipeline writes, "F" plus the URL's hash code, or
        // read() finds nothing and the cache checks fail.
        return new FileDescription(Storage.APPLICATION_CACHE, "F" + url.urlHashCode());
    }

    private static String read(FileDescription description) {
        try (InputStream input = FileManager.INSTANCE.openInputStream(description)) {
            return new Scanner(input, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        } catch (Exception e) {
            // A missing or empty file reads as null, which keeps await polling and gives
            // assertEquals a value to report.
            return null;
        }
    }

    @Test
    public void fetchesParsesAndCachesTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"first\"}"));
        Url url = url("config");

        request(url, true);
        runJob(JOB_NETWORK);

        assertEquals("first", answers.poll(10, TimeUnit.SECONDS));
        assertEquals("/config", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        // The raw body is cached, not the parsed map.
        assertEquals("{\"name\":\"first\"}", read(cacheFile(url)));

        // The cached answer is delivered at once; the network answer only refreshes the file.
        server.enqueue(new MockResponse().setBody("{\"name\":\"second\"}"));
        request(url, true);
        // A zero timeout: the cached "first" must already be queued when request returns, before
        // any job runs.
        assertEquals("first", answers.poll(0, TimeUnit.SECONDS));
        runJob(JOB_NETWORK);
        // Waits on the file instead of the listener, since the refreshed answer is not delivered.
        await(() -> "{\"name\":\"second\"}".equals(read(cacheFile(url))) ? true : null);
        // 300 ms with nothing queued shows "second" never reached the listener.
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failuresReachTheListenerAndDropTheCachedFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        request(url("missing"), false);
        runJob(JOB_NETWORK);
        assertEquals(404, answers.poll(10, TimeUnit.SECONDS));

        server.enqueue(new MockResponse().setBody("not json"));
        Url url = url("broken");
        request(url, false);
        runJob(JOB_NETWORK);
        // MockResponse defaults to 200, so 418 is the code reported when parsing "not json" fails.
        assertEquals(418, answers.poll(10, TimeUnit.SECONDS));
        assertFalse(FileManager.INSTANCE.exists(cacheFile(url)));
    }
}
