/*
 * Runs background place lists through the enter notification manager, with a real task manager, a
 * loopback HTTP server serving images and the shadow NotificationManager. setUp enables
 * notifications and records, in a queue, each place the manager reports as displayed. A posted
 * notification is looked up by the hash code of its place id. The tests check campaign filters, a
 * filter strategy sent by the server, notifications triggered on exit, the large icon from a
 * downloaded image, and a tap that travels through a Parcel to the click receiver.
 */
package com.zenratec.connectplace.actions.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.zenratec.connectplace.actions.TestPlace;
import com.zenratec.connectplace.actions.model.PlaceInformation;
import com.zenratec.connectplace.actions.notification.builder.NotificationImageTask;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.actions.notification.receiver.NotificationClickedReceiver;
import com.zenratec.connectplace.actions.notification.updater.EnterGlobalNotificationManagerUpdater;
import com.zenratec.connectplace.actions.notification.updater.NotificationFilterUpdater;
import com.zenratec.connectplace.actions.notification.updater.NotificationManagerUpdater;
import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloader;
import com.zenratec.connectplace.common.utils.file.bitmap.BitmapDownloadListener;
import com.zenratec.taskmanager.TaskManagerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Background places through the enter and exit notification managers: filters, image download,
 * the posted Android notification and its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterGlobalNotificationManagerTest {

    /** Downloads over HTTP, as the app's downloader does. */
    static class HttpBitmapDownloader implements BitmapDownloader {
        @Override
        public void download(String url, int maxWidth, int maxHeight, int downloadID, BitmapDownloadListener listener) {
            // Calls back exactly once. bitmapDownloaded fires when the body decodes to a bitmap.
            // bitmapDownloadFailed fires otherwise, both for a body that is not an image and for
            // any IOException while connecting or reading.
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // try-with-resources closes the response stream on the success return and on the
                // failure path alike.
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        listener.bitmapDownloaded(downloadID, bitmap);
                        return;
                    }
                }
            } catch (IOException ignored) {
            }
            listener.bitmapDownloadFailed(downloadID);
        }
    }

    /**
     * A blocking queue, so a test can wait for a report with poll and a timeout instead of reading
     * it right away.
     */
    private final BlockingQueue<String> displayed = new LinkedBlockingQueue<>();
    private Application application;
    private ShadowNotificationManager notifications;
    private MockWebServer server;
    private EnterGlobalNotificationManager<TestPlace, TestPlace> manager;

    @Before
    public void setUp() throws IOException {
        application = ApplicationProvider.getApplicationContext();
        TaskManagerTestSupport.startTaskManager(application);
        notifications = shadowOf((android.app.NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address, and server.url later
        // builds image URLs with that port.
        server.start(InetAddress.getLoopbackAddress(), 0);
        manager = new EnterGlobalNotificationManager<>(application, new NotificationImageTask(new HttpBitmapDownloader()));
        // Notifications are enabled by the server's setup, as the SDK does.
        manager.updateParameters(new EnterGlobalNotificationManagerUpdater(true, false, null));
        // Every place the manager reports ends up in displayed, where poll and drain read it.
        manager.registerPlaceResult(placeInformation -> displayed.add(placeInformation.getPlaceId()));
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Filter strings are read in pairs, key then value. For example, ("maxNumberNotifications",
     * "1") gives one map entry. An odd count throws ArrayIndexOutOfBoundsException on the missing
     * value.
     */
    private static TestPlace place(String id, String campaignId, String... filter) {
        TestPlace place = new TestPlace(id);
        Map<String, String> filters = new HashMap<>();
        for (int i = 0; i < filter.length; i += 2) {
            filters.put(filter[i], filter[i + 1]);
        }
        place.campaign = TestPlace.campaign(campaignId, filters);
        return place;
    }

    private void inBackground(TestPlace... places) {
        manager.proximityContentsInBackground(new ArrayList<>(Arrays.asList(places)));
    }

    private Notification posted(TestPlace place) {
        // The notification id is the place id's hash code, and the shadow returns null when
        // nothing was posted under that id.
        return notifications.getNotification(place.getPlaceId().hashCode());
    }

    @Test
    public void enterPlaceIsNotifiedWithItsImageAndCampaignFiltersRefuseTheNext() throws Exception {
        // The only queued response, a PNG body, answers the first place's image request.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        TestPlace first = place("p1", "c1", "minTimeBetweenTwoNotifications", "3600000");
        first.image = server.url("/image.png").toString();

        inBackground(first);
        // Waiting with a timeout gives the image download and the posting time to finish before
        // the notification is read.
        assertEquals("p1", displayed.poll(10, TimeUnit.SECONDS));
        assertEquals("/image.png", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        Notification notification = posted(first);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        // The decoded 2x2 PNG becomes the notification's large icon.
        assertNotNull(notification.getLargeIcon());

        // Same campaign within its cool-down time.
        TestPlace second = place("p2", "c1", "minTimeBetweenTwoNotifications", "3600000");
        // p2 is in campaign c1 with p1, so c1's minimum-time filter refuses it.
        inBackground(second);
        assertNull(posted(second));

        // Another campaign allows one notification only.
        TestPlace third = place("p3", "c2", "maxNumberNotifications", "1");
        TestPlace fourth = place("p4", "c2", "maxNumberNotifications", "1");
        inBackground(third);
        assertNotNull(posted(third));
        inBackground(fourth);
        assertNull(posted(fourth));
        // p1 was already removed by poll, and p2 and p4 were refused, so only p3 is left in the
        // queue.
        assertEquals(Arrays.asList("p3"), drain());
    }

    @Test
    public void loweringACampaignMaxAllowsNoMoreThanTheNewMax() {
        // Two notifications under a max of 10, then the campaign's max drops to 1.
        inBackground(place("p1", "c4", "maxNumberNotifications", "10"));
        inBackground(place("p2", "c4", "maxNumberNotifications", "10"));
        TestPlace third = place("p3", "c4", "maxNumberNotifications", "1");
        TestPlace fourth = place("p4", "c4", "maxNumberNotifications", "1");
        // After p1 and p2 under a max of 10, p3 arrives with the campaign's max lowered to 1 and
        // is still posted. p4 then comes back null.
        inBackground(third);
        assertNotNull(posted(third));
        inBackground(fourth);
        assertNull(posted(fourth));
    }

    @Test
    public void serverStrategyLimitsTheNumberOfNotifications() {
        JsonObject parameters = new JsonObject();
        parameters.addProperty("maxNumberNotifications", 1);
        // This strategy filter works across campaigns. p1 in c1 uses the single allowed
        // notification, so p2 in c2 is refused even though neither place carries campaign filters.
        manager.updateParameters(new EnterGlobalNotificationManagerUpdater(true, false, new NotificationManagerUpdater(
                Collections.singletonList(new NotificationFilterUpdater("spamMaxFilter", parameters)))));

        TestPlace first = place("p1", "c1");
        TestPlace second = place("p2", "c2");
        inBackground(first);
        assertNotNull(posted(first));
        inBackground(second);
        assertNull(posted(second));
    }

    @Test
    public void onExitPlaceIsNotifiedOnceItLeavesTheList() {
        TestPlace exit = place("exit", "c3");
        exit.onExit = true;

        // An on-exit place is not posted while it stays in the list, however many times it is
        // detected.
        inBackground(exit);
        inBackground(exit);
        assertNull(posted(exit));

        // An empty list means the place has left, which posts its notification and reports it.
        inBackground();
        assertNotNull(posted(exit));
        assertEquals(Collections.singletonList("exit"), drain());
    }

    @Test
    public void tapOnTheNotificationHandsThePlaceToTheClickListeners() {
        final List<String> clicked = new ArrayList<>();
        PlaceResult listener = (PlaceInformation placeInformation) -> clicked.add(placeInformation.getPlaceId());
        // The registration is static, so the finally block removes it to keep this listener from
        // seeing taps in other tests.
        NotificationClickedReceiver.registerPlaceResult(listener);
        try {
            TestPlace place = place("p1", "c1");
            inBackground(place);

            // The system parcels the tap intent before it reaches the receiver.
            Intent tap = shadowOf(posted(place).contentIntent).getSavedIntent();
            Parcel parcel = Parcel.obtain();
            // Writing the intent and reading it back from position 0 gives a copy made the way the
            // system delivers the PendingIntent, so the extras must survive parcelling.
            tap.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Lets the extras rebuild TestPlace objects from the test's class loader when they are
            // first read.
            received.setExtrasClassLoader(TestPlace.class.getClassLoader());

            new NotificationClickedReceiver().onReceive(application, received);
            assertEquals(Collections.singletonList("p1"), clicked);
        } finally {
            NotificationClickedReceiver.unregisterPlaceResult(listener);
        }
    }

    /**
     * Removes and returns every id still queued, so the queue is empty afterwards.
     */
    private List<String> drain() {
        List<String> ids = new ArrayList<>();
        displayed.drainTo(ids);
        return ids;
    }

    /** A 2x2 PNG. */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image keeps its default pixels. The tests only check that it decodes into a large
        // icon.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
