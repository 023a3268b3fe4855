/*
 * Checks the HTTP queue end to end against a local MockWebServer. Each test hands ThreadIOManager
 * a URLDescription and the Listener class, runs the network job, then reads the string the
 * listener put on a shared queue. The tests cover a GET and a form-encoded POST, a status line
 * without a reason phrase, and a request to a closed port that is sent again once its retry delay
 * has passed on the shadow clock.
 */
package com.zenratec.taskmanager;

import static com.zenratec.taskmanager.TaskManagerTestSupport.JOB_NETWORK;
import static com.zenratec.taskmanager.TaskManagerTestSupport.advanceClock;
import static com.zenratec.taskmanager.TaskManagerTestSupport.runJob;
import static com.zenratec.taskmanager.TaskManagerTestSupport.startTaskManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.RequestAnswerListener;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.taskmanager.io.ThreadIOManager;
import com.zenratec.taskmanager.io.URLDescription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The HTTP queue: requests stored by launchThreadIOTask are sent by the network job, and the answer reaches a new
 * instance of the listener class.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadIOTest {
    /**
     * Static because the listener is passed as a class, not an instance, so its instances can
     * report only through shared state; each entry looks like "GET got" or "failed 404".
     */
    static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    public static class Listener implements RequestAnswerListener {
        @Override
        public void requestAnswerReceived(URLDescription urlDescription, InputStream answer, ServerParameters serverParameters) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would make next() throw NoSuchElementException.
            answers.add(urlDescription.getMethod() + " " + new Scanner(answer).useDelimiter("\\A").next());
        }

        @Override
        public void requestAnswerFailed(URLDescription urlDescription, int httpErrorCode, String httpMessage, Exception exception, ServerParameters serverParameters) {
            // Only the code is kept, so a test expecting a body fails with a readable mismatch
            // such as "failed 500" rather than a timeout.
            answers.add("failed " + httpErrorCode);
        }
    }

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        Application application = ApplicationProvider.getApplicationContext();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        // startTaskManager returns only after the dispatcher has pushed RebootState, so every test
        // queues its requests on a running dispatcher.
        startTaskManager(application);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getAndPostReachTheServerAndTheAnswerReachesTheListener() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        // The request is stored first; the runJob call after it is what sends it.
        ThreadIOManager.INSTANCE.launchThreadIOTask(new URLDescription(server.url("/get").toString(), HTTPMethod.GET), Listener.class);
        runJob(JOB_NETWORK);
        // poll returns null after 10 seconds, so a lost answer shows up as a failed assertion
        // instead of a hung test.
        assertEquals("GET got", answers.poll(10, TimeUnit.SECONDS));
        // The protocol suffix is cut so only method and path are compared.
        assertEquals("GET /get", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));

        server.enqueue(new MockResponse().setBody("posted"));
        URLDescription post = new URLDescription(server.url("/post").toString(), HTTPMethod.POST);
        // The space in the value is form-encoded as "+", which the recorded body "name=a+b"
        // checks.
        post.putRequestParameter("name", "a b");
        ThreadIOManager.INSTANCE.launchThreadIOTask(post, Listener.class);
        runJob(JOB_NETWORK);
        assertEquals("POST posted", answers.poll(10, TimeUnit.SECONDS));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("name=a+b", request.getBody().readUtf8());
    }

    @Test
    public void answerWithoutReasonPhraseReachesTheListener() throws Exception {
        // setStatus replaces the whole status line, leaving out the reason phrase that
        // MockWebServer sends by default.
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 200").setBody("bare"));
        ThreadIOManager.INSTANCE.launchThreadIOTask(new URLDescription(server.url("/bare").toString(), HTTPMethod.GET), Listener.class);
        runJob(JOB_NETWORK);
        assertEquals("GET bare", answers.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void requestToAServerThatDoesNotAnswerIsRetriedAfterItsDelay() throws Exception {
        int port = server.getPort();
        // The port is kept while the server stops, so the first attempt meets a closed port.
        server.shutdown();
        URLDescription get = new URLDescription("http://localhost:" + port + "/retry", HTTPMethod.GET);
        // The delay of 1000 ms matches the clock advance below, so the relaunch is due once the
        // clock moves.
        get.retryDelay(1000);
        ThreadIOManager.INSTANCE.launchThreadIOTask(get, Listener.class);
        runJob(JOB_NETWORK);
        // Nothing may reach the queue within a second: the failed first attempt is not reported to
        // the listener before its retry.
        assertNull(answers.poll(1000, TimeUnit.MILLISECONDS));

        // The relaunch waits for its delay, then stores the request again for the next network job.
        MockWebServer restarted = new MockWebServer();
        restarted.enqueue(new MockResponse().setBody("second try"));
        // Listening on the same port lets the stored URL reach the new server on the retry.
        restarted.start(port);
        try {
            // Moves the shadow clock by the retry delay and enqueues a wake-up task so the
            // dispatcher sees the relaunch as due.
            advanceClock(1000);
            String answer = null;
            // Up to 50 rounds of 200 ms, about 10 seconds in all, because the relaunch stores the
            // request again on the dispatcher's thread at an unknown moment.
            for (int i = 0; i < 50 && answer == null; i++) {
                runJob(JOB_NETWORK);
                answer = answers.poll(200, TimeUnit.MILLISECONDS);
            }
            assertEquals("GET second try", answer);
        } finally {
            restarted.shutdown();
        }
    }
}
