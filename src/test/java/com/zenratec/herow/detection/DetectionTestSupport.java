/*
 * Starts the SDK as an app would, against a local server whose config turns on beacon scanning for
 * one uuid, geodetection, notifications and motion, and waits until that setup is applied. It then
 * feeds the SDK's broadcast receivers directly, with a location result or a BLE scan result, in
 * place of Play services or the scanner. Its waiting helpers share one loop: drain recorded
 * requests into a list, run the main looper and the network job, and check again until a value
 * shows up or the deadline passes. take() removes what it returns, while log() only reads. Both
 * read requests drained here, so HerowTestServer.take must not be mixed with them.
 */
package com.zenratec.herow.detection;

import static com.zenratec.herow.HerowTestServer.CONFIG;
import static com.zenratec.herow.HerowTestServer.LOGS;
import static com.zenratec.herow.HerowTestServer.USER_INFO;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenratec.connectplace.actions.notification.receiver.NotificationClickedReceiver;
import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothResultReceiver;
import com.zenratec.connectplace.geodetection.location.LocationDetectionReceiver;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.HerowTestServer;
import com.zenratec.herow.asyncTask.sdk.HerowSynchroListener;
import com.zenratec.herow.model.sdk.HerowSdkSetup;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK started as an app starts it, against a local server whose setup turns on beacon
 * scanning (one uuid), geodetection, notifications and motion; then helpers to feed it what
 * Play services would send and to wait for its notifications.
 */
final class DetectionTestSupport {
    /**
     * Answered with an empty JSON object in start().
     */
    static final String EVENTS = "POST /v2/sdk/event";
    /**
     * The only uuid in the config's beacon list, and the uuid the beacon tests advertise.
     */
    static final String UUID = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    static final double LAT = 48.8566;
    static final double LNG = 2.3522;

    final HerowTestServer server = new HerowTestServer();
    final Application app = ApplicationProvider.getApplicationContext();
    HerowInitializer initializer;
    HerowDetectionManager manager;
    /**
     * Each entry is {"METHOD /path", body}, in the order the server received them.
     */
    private final List<String[]> received = new ArrayList<>();
    /**
     * Receives "success" or "fail <code>" from the listener below.
     */
    private final LinkedBlockingQueue<String> synchro = new LinkedBlockingQueue<>();
    // Kept here: the initializer holds its synchro listener weakly.
    private final HerowSynchroListener synchroListener = new HerowSynchroListener() {
        @Override public void onSynchroInProgress() { }
        @Override public void onSynchroSuccess(HerowSdkSetup herowSdkSetup) { synchro.add("success"); }
        @Override public void onSynchroFinished() { }
        @Override public void onSynchroFail(int httpErrorCode, String message) { synchro.add("fail " + httpErrorCode); }
    };

    /** Starts the task manager, answers the optins and applies the server's setup. */
    DetectionTestSupport start() throws Exception {
        // Location permissions, background included, plus an enabled adapter, so the geodetection
        // and beacon parts of the setup can run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Starts the server and the task manager; the answers must be in place before
        // synchronize() sends anything.
        initializer = server.start();
        // Logs get an empty body and events an empty object, so uploads of either succeed.
        server.answer(USER_INFO, "{\"herowId\":\"herow-1\",\"modifiedDate\":1700000000000}").answer(CONFIG, config())
                .answer(LOGS, "").answer(EVENTS, "{}");
        // Registered before synchronize() so that the outcome is caught.
        initializer.registerSynchroListener(synchroListener);
        // Without answered optins synchronize() fails with 412 and nothing is sent.
        server.answerOptins(initializer);
        initializer.synchronize();
        // A failure arrives as "fail <code>" and fails this assertion; if nothing comes, await
        // throws "timed out".
        assertEquals("success", await(synchro::poll));
        // Taken only after the setup is applied, once the detection parameters come from the
        // server.
        manager = HerowDetectionManager.getInstance();
        return this;
    }

    void stop() throws Exception {
        server.shutdown();
    }

    private static String config() {
        // The reference date is the current time, so the SDK's server time stays near the device
        // clock and campaigns dated from now are current.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        return "{\"setup\":{\"name\":\"setup-1\",\"modifiedDate\":\"2024-05-01T10:00:00.000+0000\",\"referenceDate\":\"" + now + "\","
                + "\"schedulingInterval\":600000,\"cacheInterval\":3600000},"
                + "\"analytics\":{\"network\":\"ALL\",\"maxLogs\":30,\"maxTime\":25000,\"disabledLogTypes\":[],"
                + "\"motionAnalysis\":{\"commonMaxElapseThreshold\":1000,\"staticMinElapseThreshold\":120000,\"staticMaxDistanceThreshold\":100,"
                + "\"dynamicMaxDistanceThreshold\":600,\"minDelayBetweenLocationsInsideDynamicLog\":0,\"minDelayBetweenLocationsInsideStaticLog\":0,"
                + "\"maxDelayBetweenStartAndEndOfFullLog\":86400000}},"
                + "\"beacon\":{\"uuids\":[\"" + UUID + "\"],\"scanInForeground\":true,\"scanInBackground\":true,"
                + "\"notifications\":{\"disabled\":false,\"accumulateNotifs\":false,\"strategies\":[]},"
                + "\"android\":{\"backgroundScanningStrategy\":{\"mode\":\"DEFAULT\",\"parameters\":{\"scanningPeriod\":10000,\"waitingPeriod\":60000}},"
                + "\"bluetooth\":{\"foreground\":\"STAY_DISABLED\",\"background\":\"STAY_DISABLED\"}}},"
                + "\"context\":{\"motion\":{\"androidEnabled\":true,\"iosEnabled\":false,\"updateFrequency\":15000}},"
                + "\"geodetection\":{\"geolocation\":{\"scanInForeground\":true,\"scanInBackground\":true},"
                + "\"geofence\":{\"maxNumber\":10,\"refreshInterval\":3600000,\"distanceTrigger\":5000,\"android\":{\"positionReportInterval\":60}}}}";
    }

    /** A location fix broadcast to LocationDetectionReceiver, as the fused provider does. */
    void receiveLocation(double lat, double lng) {
        // Uses the current time as the fix time.
        receiveLocation(lat, lng, System.currentTimeMillis());
    }

    void receiveLocation(double lat, double lng, long time) {
        // A fused fix with 20 m accuracy at the given time.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(20);
        location.setTime(time);
        // Built the way Play services delivers it: the action and the location result extra that
        // LocationDetectionReceiver reads; onReceive runs at once on the test thread.
        Intent intent = new Intent(app, LocationDetectionReceiver.class).setAction("significant_movement_provider")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location)));
        new LocationDetectionReceiver().onReceive(app, intent);
    }

    /**
     * An iBeacon advertisement of this uuid broadcast to BluetoothResultReceiver, as the background
     * scan's PendingIntent delivers it.
     */
    void receiveBeacon(String uuid, int major, int minor) {
        // 30 bytes: a 9-byte fixed prefix, 16 uuid bytes, 2 for major, 2 for minor and 1 trailing
        // byte.
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        // The 32 hex digits of the uuid become 16 bytes two digits at a time; for example "AB"
        // parses to 171 and the cast keeps it as the byte -85.
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 32; i += 2) {
            record.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        // ByteBuffer writes big-endian, so major 1 becomes the bytes 0x00 0x01.
        record.putShort((short) major).putShort((short) minor).put((byte) 0xC5);
        // parseFromBytes is not public API, so it is called by reflection.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record.array()));
        // Any device address works; the RSSI is -62 and the timestamp 0.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
                scanRecord, -62, 0);
        ArrayList<ScanResult> results = new ArrayList<>(Collections.singletonList(result));
        // Delivered as the list extra that a PendingIntent-based scan carries.
        new BluetoothResultReceiver().onReceive(app, new Intent(app, BluetoothResultReceiver.class)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));
    }

    /** The posted notification with this title, waiting for it (10 s at most). */
    Notification notification(final String title) {
        // Robolectric's shadow lists every notification posted so far; the first whose title
        // matches is returned.
        final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return await(() -> {
            for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
                if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) return notification;
            }
            return null;
        });
    }

    /**
     * The tap on a notification: the system parcels its intent and hands it to NotificationClickedReceiver;
     * returns the activity intent that it starts.
     */
    Intent tap(Notification notification) {
        // The intent the PendingIntent wraps, as saved by Robolectric.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Writing the intent to a parcel and reading it back after rewinding to position 0 gives
        // the receiver a copy, as after delivery by the system.
        Parcel parcel = Parcel.obtain();
        tap.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        new NotificationClickedReceiver().onReceive(app, Intent.CREATOR.createFromParcel(parcel));
        // Null if the receiver started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The body of the next request sent with this method and path, waiting for it (10 s at most). */
    String take(final String request) {
        // Removing the match means repeated calls return successive requests with the same key,
        // oldest first.
        return await(() -> {
            drain();
            for (Iterator<String[]> it = received.iterator(); it.hasNext(); ) {
                String[] sent = it.next();
                if (sent[0].equals(request)) {
                    it.remove();
                    return sent[1];
                }
            }
            return null;
        });
    }

    /** The first uploaded log of this subtype, waiting for the uploads (10 s at most). */
    JsonObject log(String subtype) {
        // Accepts any data of the subtype.
        return log(subtype, log -> true);
    }

    /** The first uploaded log of this subtype whose data matches, waiting for the uploads (10 s at most). */
    JsonObject log(final String subtype, final Predicate<JsonObject> data) {
        // Reads without removing, so a log can be found again, and only JSON bodies of the logs
        // endpoint are searched.
        return await(() -> {
            drain();
            for (String[] sent : received) {
                // A batch without logs goes as form parameters: only JSON bodies hold logs.
                if (!sent[0].equals(LOGS) || !sent[1].startsWith("{")) continue;
                for (JsonElement log : JsonParser.parseString(sent[1]).getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject logData = log.getAsJsonObject().getAsJsonObject("data");
                    if (subtype.equals(logData.get("subtype").getAsString()) && data.test(logData)) {
                        // The whole log is returned, with its type "t" next to its data.
                        return log.getAsJsonObject();
                    }
                }
            }
            return null;
        });
    }

    /**
     * Reading a recorded body consumes it, so each body is read once here and kept in received.
     */
    private void drain() {
        for (RecordedRequest request = server.requests.poll(); request != null; request = server.requests.poll()) {
            received.add(new String[]{request.getMethod() + " " + request.getPath().split("\\?")[0], request.getBody().readUtf8()});
        }
    }

    /** Waits up to 10 s for a non-null value, running the main looper and the network job meanwhile. */
    static <T> T await(final Callable<T> value) {
        // Idles the main looper before each check, so work posted to the main thread runs;
        // HerowTestServer.await also runs the network job between checks.
        T result = HerowTestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return value.call();
        });
        // A null at the deadline becomes an AssertionError instead of a null result.
        if (result == null) throw new AssertionError("timed out");
        return result;
    }
}
