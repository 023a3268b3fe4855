/*
 * Drives BluetoothManager's background ASK_PERMISSION_ONCE flow against Robolectric's shadow
 * Bluetooth adapter and notification manager. Each test starts the singleton and sends it to
 * background through startInBackground, fetches the permission notification by its id, then
 * answers by handing one of the notification's PendingIntents straight to its receiver, or by
 * clicking the dialog that the content intent opens. Assertions read the adapter state, whether
 * the notification is gone and the manager's flags. The restart checks call startInBackground
 * again, which rebuilds the singleton over the same preferences store, so the answer must outlive
 * removeInstance. tearDown drops the singleton so the next test builds its own.
 */
package com.zenratec.connectplace.common.utils.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zenratec.connectplace.common.utils.dataholder.DataHolderSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Background Bluetooth with ASK_PERMISSION_ONCE: the first time in background the user is asked
 * through a notification, and the answer decides whether Bluetooth may be turned on there.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {

    /**
     * Id under which the manager posts its permission notification; the tests look it up, and
     * check that it is gone, by this id.
     */
    private static final int NOTIFICATION_ID = 429542854;

    private final Application application = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        // Declares BLE support and starts with the adapter off, so an enabled adapter later can
        // only come from the manager.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // The shadow lets the tests read posted notifications by id.
        notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Drops the singleton so the next initInstance builds a fresh manager.
        BluetoothManager.removeInstance();
    }

    /**
     * Starts the manager as the SDK does after a (re)start, asking once in background.
     */
    private BluetoothManager startInBackground() {
        // Removing first makes a second call within one test act as a restart: a new manager over
        // the same preferences name.
        BluetoothManager.removeInstance();
        BluetoothManager manager = BluetoothManager.initInstance(application, new DataHolderSharedPreferences(application, "com.zenratec.dataHolder"));
        manager.updateParameters(new BluetoothParameters(application, BLUETOOTH_ACTIVATION_STATUS.STAY_DISABLE, BLUETOOTH_ACTIVATION_STATUS.ASK_PERMISSION_ONCE));
        // Going to background is the step that either posts the question or applies a stored
        // answer.
        manager.onAppInBackground();
        return manager;
    }

    private Notification askedNotification() {
        Notification notification = notifications.getNotification(NOTIFICATION_ID);
        assertNotNull("the permission notification is posted", notification);
        // Posting the question alone must leave Bluetooth off.
        assertFalse(adapter.isEnabled());
        return notification;
    }

    /**
     * Delivers the broadcast a notification PendingIntent would send to its manifest receiver.
     */
    private void send(PendingIntent pendingIntent) throws Exception {
        // Robolectric keeps the Intent a PendingIntent wraps; its component's class is created by
        // reflection and called directly, as the system would on the user's tap, so the receiver
        // needs a public no-argument constructor.
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance();
        receiver.onReceive(application, intent);
    }

    @Test
    public void grantFromTheNotificationEnablesBluetoothInBackgroundAndIsKept() throws Exception {
        startInBackground();
        Notification notification = askedNotification();

        // The first action is the grant; the next assertion confirms it targets
        // GrantBackgroundPermissionReceiver.
        send(notification.actions[0].actionIntent);

        assertEquals(GrantBackgroundPermissionReceiver.class.getName(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(adapter.isEnabled());
        assertNull(notifications.getNotification(NOTIFICATION_ID));

        // After a restart the answer still holds, and the user is not asked again.
        shadowOf(adapter).setEnabled(false);
        // The adapter was switched off just before, so an enabled adapter here can only come from
        // the restarted manager applying the stored grant.
        startInBackground();
        assertTrue(adapter.isEnabled());
        assertNull(notifications.getNotification(NOTIFICATION_ID));
    }

    @Test
    public void refuseOrDismissKeepsBluetoothOffAndIsNotAskedAgain() throws Exception {
        startInBackground();
        Notification notification = askedNotification();
        // The second action is the refusal.
        send(notification.actions[1].actionIntent);
        assertFalse(adapter.isEnabled());
        assertNull(notifications.getNotification(NOTIFICATION_ID));

        // Going to background once more on the restarted manager shows that a repeated transition
        // doesn't ask again either.
        startInBackground().onAppInBackground();
        assertFalse(adapter.isEnabled());
        assertNull(notifications.getNotification(NOTIFICATION_ID));
    }

    @Test
    public void dismissingTheNotificationCountsAsRefusal() throws Exception {
        BluetoothManager manager = startInBackground();
        // The delete intent fires when the user swipes the notification away.
        send(askedNotification().deleteIntent);

        assertFalse(manager.isBleBgAccessAuthorize());
        // The ask-once mode stays on; only background access is refused.
        assertTrue(manager.isBleBgAskPermissionOnce());
        assertNull(notifications.getNotification(NOTIFICATION_ID));
    }

    @Test
    public void answerGivenInTheDialogReachesGivePermission() {
        BluetoothManager manager = startInBackground();
        // Tapping the notification body opens ActivityDialogBle with this intent.
        Intent dialogIntent = shadowOf(askedNotification().contentIntent).getSavedIntent();
        assertEquals(ActivityDialogBle.class.getName(), dialogIntent.getComponent().getClassName());

        ActivityController<ActivityDialogBle> controller = Robolectric.buildActivity(ActivityDialogBle.class, dialogIntent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click before the assertions read the result.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(manager.isBleBgAccessAuthorize());
        assertTrue(adapter.isEnabled());
        // The dialog activity finishes itself once the answer is given.
        assertTrue(controller.get().isFinishing());
        assertNull(notifications.getNotification(NOTIFICATION_ID));
    }

    @Test
    public void askPermissionOnceIsNeverAskedInForeground() {
        // No startInBackground here: the manager only goes to foreground, with ASK_PERMISSION_ONCE
        // in both parameter slots.
        BluetoothManager manager = BluetoothManager.initInstance(application, new DataHolderSharedPreferences(application, "com.zenratec.dataHolder"));
        manager.updateParameters(new BluetoothParameters(application, BLUETOOTH_ACTIVATION_STATUS.ASK_PERMISSION_ONCE, BLUETOOTH_ACTIVATION_STATUS.ASK_PERMISSION_ONCE));
        manager.onAppInForeground();

        assertNull(notifications.getNotification(NOTIFICATION_ID));
        assertFalse(adapter.isEnabled());
        // After the foreground transition the ask-once flag reads false, and nothing was posted or
        // enabled.
        assertFalse(manager.isBleBgAskPermissionOnce());
    }
}
