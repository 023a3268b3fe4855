/*
 * Builds a real BeaconDetectionManager on Robolectric's Bluetooth shadows and feeds it beacon
 * advertisements built byte by byte. setUp grants location permissions, enables the adapter,
 * starts the task manager and configures ranging for UUID. Each test then switches the app's
 * foreground state to start the scanner, finds the scan callback or the PendingIntent scan on the
 * LE scanner shadow, and delivers results to it. Reports reach two blocking queues through the
 * registered proximity listeners, and the alive-beacon and active-region singletons are read
 * directly. The await helpers idle the main looper while they poll, so work posted to it runs
 * before each check.
 */
package com.zenratec.connectplace.beacondetection;

import static com.zenratec.taskmanager.TaskManagerTestSupport.advanceClock;
import static com.zenratec.taskmanager.TaskManagerTestSupport.startTaskManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.zenratec.connectplace.beacondetection.cache.ActiveRegions;
import com.zenratec.connectplace.beacondetection.cache.AliveBeacons;
import com.zenratec.connectplace.beacondetection.cache.BeaconInProximityManager;
import com.zenratec.connectplace.beacondetection.parameterupdater.BeaconDetectionParameter;
import com.zenratec.connectplace.beacondetection.parameterupdater.RangingManagerBgFgParameter;
import com.zenratec.connectplace.beacondetection.parser.AppleBeaconParser;
import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.beacondetection.ranging.BeaconRegionManager;
import com.zenratec.connectplace.beacondetection.scanner.result.BluetoothResultReceiver;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInBackground;
import com.zenratec.connectplace.common.content.detection.PlaceInProximityInForeground;
import com.zenratec.connectplace.common.utils.bluetooth.BluetoothManager;
import com.zenratec.connectplace.common.utils.dataholder.DataHolderSharedPreferences;
import com.zenratec.connectplace.common.utils.permission.PermissionChecker;
import com.zenratec.taskmanager.states.ApplicationForegroundState;
import com.zenratec.taskmanager.states.StateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * BLE beacon detection as the SDK runs it: ranging configured through updateParameters, the scanner started by the
 * application state, and scan results handed over the way Android delivers them (scan callback in foreground,
 * BluetoothResultReceiver broadcast in background).
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconDetectionTest {
    /**
     * Written in upper case. Parsed ids come out in lower case, so id and aliveIds lower-case the
     * uuid before comparing.
     */
    private static final String UUID = "01122334-4556-6778-899A-ABBCCDDEEFF0";
    private static final String OTHER_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /**
     * Company ids, which record writes low byte first.
     */
    private static final int APPLE = 0x004C;
    private static final int NOT_APPLE = 0x0059;

    /**
     * One queue per listener. Each entry holds the place ids of one report, in order of arrival.
     */
    private final BlockingQueue<List<String>> foreground = new LinkedBlockingQueue<>();
    private final BlockingQueue<List<String>> background = new LinkedBlockingQueue<>();
    private final PlaceInProximityInForeground foregroundListener = (manager, places) -> foreground.add(ids(places));
    private final PlaceInProximityInBackground backgroundListener = (manager, places) -> background.add(ids(places));

    private Application app;
    private BluetoothAdapter adapter;
    private BeaconDetectionManager manager;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // The shadow app and adapter are put in a ready state before the manager is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        startTaskManager(app);
        DataHolderSharedPreferences dataHolder = new DataHolderSharedPreferences(app, "beacon-test");
        manager = new BeaconDetectionManager.Builder()
                .setDataHolder(dataHolder)
                .setBluetoothManager(BluetoothManager.initInstance(app, dataHolder))
                .setPermissionChecker(new PermissionChecker())
                .build(app);
        manager.registerPlaceInProximityInForeground(foregroundListener);
        manager.registerPlaceInProximityInBackground(backgroundListener);
        // Ranging is set for UUID only, with both flags true.
        // rangingFollowsTheForegroundAndBackgroundSettings passes false as the last flag and then
        // finds no region active in background.
        manager.updateParameters(new BeaconDetectionParameter(app, true, Collections.singletonList(UUID), null,
                new RangingManagerBgFgParameter(app, true, true)));
    }

    @After
    public void tearDown() {
        // The proximity manager is a singleton that outlives this test instance. Without removing
        // the listeners, those of every earlier test would keep receiving reports.
        BeaconInProximityManager.INSTANCE.unregisterPlaceInProximityInForeground(foregroundListener);
        BeaconInProximityManager.INSTANCE.unregisterPlaceInProximityInBackground(backgroundListener);
    }

    @Test
    public void scanResultsOfTheRegionAreReportedInForegroundAndBackground() {
        // A background/foreground switch is the event that (re)starts the scanner.
        appInForeground(false);
        appInForeground(true);
        // The callback only appears once the state switch has restarted the scanner, so the shadow
        // is polled until it lists one.
        ScanCallback callback = await(() -> {
            List<ScanCallback> callbacks = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
            return callbacks.isEmpty() ? null : callbacks.get(0);
        });
        // The foreground scan is started with filters rather than as an unfiltered scan.
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanFilters().isEmpty());

        // Another uuid, and a packet with the iBeacon layout under another company id, are ignored.
        callback.onBatchScanResults(Arrays.asList(
                scanResult(record(APPLE, OTHER_UUID, 1, 1)),
                scanResult(record(NOT_APPLE, UUID, 1, 2)),
                scanResult(record(APPLE, UUID, 1, 1))));
        // Waits for the report that contains UUID/1/1, then checks that this same report leaves
        // out the packet with the wrong uuid and the packet with the wrong company id.
        List<String> reported = awaitReport(foreground, ids -> ids.contains(id(UUID, 1, 1)));
        assertFalse(reported.contains(id(OTHER_UUID, 1, 1)));
        assertFalse(reported.contains(id(UUID, 1, 2)));
        // Only 1/1 of major 1 is alive, because 1/2 was sent under NOT_APPLE and never joined the
        // list.
        assertEquals(Collections.singletonList(id(UUID, 1, 1)), aliveIds(UUID, 1));

        // In background the scan runs through a PendingIntent, whose broadcasts reach BluetoothResultReceiver.
        appInForeground(false);
        // The background scan is the one started with a PendingIntent instead of a callback.
        await(() -> shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().stream()
                .anyMatch(scan -> scan.pendingIntent() != null) ? true : null);
        Intent broadcast = new Intent(app, BluetoothResultReceiver.class).putParcelableArrayListExtra(
                BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Collections.singletonList(scanResult(record(APPLE, UUID, 1, 3)))));
        // The receiver is called directly, with the results under the extra that the system
        // broadcast uses.
        new BluetoothResultReceiver().onReceive(app, broadcast);
        reported = awaitReport(background, ids -> ids.contains(id(UUID, 1, 3)));
        // 1/1 was seen in the foreground and is still alive, so it appears in the background
        // report next to 1/3.
        assertTrue(reported.contains(id(UUID, 1, 1)));
    }

    @Test
    public void beaconsNoLongerSeenLeaveTheListAfterTheirLifetime() {
        appInForeground(false);
        appInForeground(true);
        ScanCallback callback = await(() -> {
            List<ScanCallback> callbacks = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
            return callbacks.isEmpty() ? null : callbacks.get(0);
        });
        // Two beacons, each seen once, then silence.
        callback.onScanResult(1, scanResult(record(APPLE, UUID, 2, 1)));
        callback.onScanResult(1, scanResult(record(APPLE, UUID, 2, 2)));
        awaitReport(foreground, ids -> ids.containsAll(Arrays.asList(id(UUID, 2, 1), id(UUID, 2, 2))));

        // At half the minimum alive time, both beacons are still in the list.
        advanceClock(AliveBeacons.getMinimumAliveBeaconTime() / 2);
        assertEquals(2, aliveIds(UUID, 2).size());

        // This adds up to 1.5 times the minimum alive time since the beacons were last seen, so
        // both expire, and a foreground report without them follows.
        advanceClock(AliveBeacons.getMinimumAliveBeaconTime());
        awaitReport(foreground, ids -> !ids.contains(id(UUID, 2, 1)) && !ids.contains(id(UUID, 2, 2)));
        assertTrue(aliveIds(UUID, 2).isEmpty());
    }

    @Test
    public void rangingFollowsTheForegroundAndBackgroundSettings() {
        manager.updateParameters(new BeaconDetectionParameter(app, true, Collections.singletonList(UUID), null,
                new RangingManagerBgFgParameter(app, true, false)));

        manager.onAppInBackground();
        // With the last flag false, background leaves no region active, and the foreground brings
        // back the single UUID region.
        assertTrue(ActiveRegions.INSTANCE.regions().isEmpty());
        manager.onAppInForeground();
        assertEquals(Collections.singletonList(BeaconRegionManager.createUuidRegion(UUID)), ActiveRegions.INSTANCE.regions());
    }

    @Test
    public void appleParserReadsTheIBeaconLayoutWhereverItSits() {
        AppleBeaconParser parser = new AppleBeaconParser();
        byte[] withFlags = record(APPLE, UUID, 1, 2);
        // Padding to 62 bytes adds trailing zeros after the layout, and the packet still parses.
        Beacon beacon = parser.fromScanData(Arrays.copyOf(withFlags, 62), -70, null);
        assertNotNull(beacon);
        assertEquals("01122334-4556-6778-899a-abbccddeeff0/1/2", beacon.getId());
        // The rssi comes from the argument, -70, not from the packet.
        assertEquals(-59, beacon.getTxPower());
        assertEquals(-70, beacon.getRssi());

        // Without the flags structure, and with major/minor above 32767.
        Beacon noFlags = parser.fromScanData(Arrays.copyOfRange(record(APPLE, UUID, 40000, 65535), 3, 30), -70, null);
        assertEquals("01122334-4556-6778-899a-abbccddeeff0/40000/65535", noFlags.getId());

        // Cut short, or another structure type: no beacon.
        assertNull(parser.fromScanData(Arrays.copyOf(withFlags, 20), -70, null));
        byte[] serviceData = withFlags.clone();
        // Changing this single byte is enough for the parser to reject the packet.
        serviceData[4] = 0x16;
        assertNull(parser.fromScanData(serviceData, -70, null));

        // A beacon equals the RangedBeacon tracking it, so the alive list can be searched with a fresh packet.
        RangedBeacon ranged = new RangedBeacon();
        ranged.updateBeacon(beacon, 1000);
        // indexOf calls the fresh Beacon's equals on the RangedBeacon. A packet from the same
        // beacon with another rssi, -80, is still found at index 0.
        assertEquals(0, Collections.singletonList(ranged).indexOf(parser.fromScanData(withFlags, -80, null)));
    }

    /** The state the task manager pushes when the application's activities resume or all pause. */
    private static void appInForeground(boolean foreground) {
        StateManager.INSTANCE.pushAndWait(new ApplicationForegroundState(foreground));
    }

    /**
     * The prefix ends in "/", so major 1 does not also match ids of major 10 or 12.
     */
    private static List<String> aliveIds(String uuid, int major) {
        List<String> ids = new ArrayList<>();
        for (RangedBeacon rangedBeacon : AliveBeacons.INSTANCE.beacons()) {
            String id = rangedBeacon.getBeacon().getId();
            if (id.startsWith(uuid.toLowerCase() + "/" + major + "/")) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static String id(String uuid, int major, int minor) {
        return uuid.toLowerCase() + "/" + major + "/" + minor;
    }

    private static List<String> ids(List<? extends Place> places) {
        List<String> ids = new ArrayList<>();
        for (Place place : places) {
            ids.add(place.getId());
        }
        return ids;
    }

    /** An advertisement: flags, then manufacturer data with the iBeacon layout under the given company id. */
    private static byte[] record(int company, String uuid, int major, int minor) {
        // 30 bytes in all: 9 header bytes, 16 uuid bytes, 2 for major, 2 for minor and 1 final
        // byte.
        ByteBuffer buffer = ByteBuffer.allocate(30);
        // The company id goes in low byte first, so APPLE 0x004C becomes 0x4C and then 0x00.
        buffer.put(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, (byte) company, (byte) (company >> 8), 0x02, 0x15});
        String hex = uuid.replace("-", "");
        // The 32 hex digits left after removing the dashes give 16 bytes, two digits each.
        for (int i = 0; i < 32; i += 2) {
            buffer.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        // ByteBuffer writes shorts big-endian, so a major of 40000 becomes 0x9C then 0x40.
        buffer.putShort((short) major).putShort((short) minor).put((byte) 0xC5);
        return buffer.array();
    }

    private ScanResult scanResult(byte[] record) {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // parseFromBytes is not public API, so it is reached through reflection.
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ClassParameter.from(byte[].class, record));
        // Every result comes from the same device address with rssi -62 and timestamp 0, so only
        // the record tells the beacons apart.
        return new ScanResult(device, scanRecord, -62, 0);
    }

    /**
     * Reports that fail the predicate are taken off the queue and dropped while waiting. Reports
     * queued after the match stay for the next call.
     */
    private static List<String> awaitReport(BlockingQueue<List<String>> reports, Predicate<List<String>> wanted) {
        return await(() -> {
            List<String> report = reports.poll(20, TimeUnit.MILLISECONDS);
            return report != null && wanted.test(report) ? report : null;
        });
    }

    /** Waits up to 10 s for a non-null value, running what the main thread has been given meanwhile. */
    private static <T> T await(java.util.concurrent.Callable<T> value) {
        // A wall-clock deadline of 10 s. Each round idles the main looper, checks the value, then
        // sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                T result = value.call();
                if (result != null) return result;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Any exception from the callable, including an interrupted poll, fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes without a non-null value.
        throw new AssertionError("timed out");
    }
}
