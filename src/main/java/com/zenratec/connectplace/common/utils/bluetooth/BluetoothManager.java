/*
 * Keeps one shared instance that decides whether to switch the Bluetooth adapter on whenever the
 * app moves to the foreground or background, or its parameters change.
 * testIfItsNecessaryToActiveBluetooth reads the adapter state, asks
 * isParameterAuthorizedToEnableBluetooth about the rule for the current app state, may enable the
 * adapter, and then hands the result to updateBleStatus. That method persists the status and
 * notifies the listener only when it changes. For a background ASK_PERMISSION_ONCE rule, the first
 * check posts a grant/refuse notification, and givePermission later stores the answer. The ask
 * flag, the answer and the last status are kept in DataHolder, so they survive restarts.
 * initInstance must run before getInstance.
 */
package com.zenratec.connectplace.common.utils.bluetooth;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenratec.connectplace.common.R;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.notification.NotificationChannelParameters;

public class BluetoothManager implements AppStateListener {

    /**
     * Set by initInstance and cleared by removeInstance; getInstance throws while it is null.
     */
    private static BluetoothManager INSTANCE;
    private static final String TAG = BluetoothManager.class.getSimpleName();

    private static final String KEY_LAST_STATUS = "com.zenratec.ble.lastStatus";
    private static final String KEY_BLE_BG_ASK_PERMISSION_ONCE = "com.zenratec.ble.bleBgAskPermissionOnce";
    private static final String KEY_BLE_BACKGROUND_ACCESS_AUTHORIZE = "ble_access_background_authorize";
    /**
     * Shared by createBleBackgroundNotification and givePermission, so a repeated post replaces
     * the earlier notification and any answer removes it.
     */
    private static final int NOTIFICATION_ID = 429542854;

    // background permission state
    private boolean bleBgAccessAuthorize;
    /**
     * Once true, a background ASK_PERMISSION_ONCE check no longer posts a notification and returns
     * bleBgAccessAuthorize instead; nothing in this class resets it to false.
     */
    private boolean bleBgAskPermissionOnce;
    // context
    private Context applicationContext;
    /**
     * Starts false, so the foreground rule applies until onAppInBackground is called.
     */
    private boolean isOnBackground;
    // bluetooth configuration
    private BluetoothParameters bluetoothParameters;
    private BluetoothAdapter bluetoothAdapter;
    // status tracking
    private BleStatusListener bleStatusListener;
    /**
     * Null when nothing was stored; null differs from every status, so the first updateBleStatus
     * call always persists and notifies.
     */
    private BLE_STATUS lastBleStatus;
    // persistent storage
    private final DataHolder dataHolder;

    /**
     * An existing instance is returned unchanged, and the new context and DataHolder are ignored.
     */
    public static BluetoothManager initInstance(Context applicationContext, DataHolder dataHolder) {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManager(applicationContext, dataHolder);
        }
        return INSTANCE;
    }


    public static BluetoothManager getInstance() {
        if (INSTANCE == null) {
            // IllegalAccessError is an Error, not an Exception, so catch (Exception) blocks do not
            // intercept it.
            throw new IllegalAccessError("Try to access to the BluetoothManager instance while it has not been initialized");
        }

        return INSTANCE;
    }

    /**
     * remove instance
     */
    public static void removeInstance() {
        // getInstance throws after this until initInstance builds a new instance, which re-reads
        // the persisted flags and status.
        INSTANCE = null;
    }

    private BluetoothManager(Context context, DataHolder dataHolder) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold the given context.
        applicationContext = context.getApplicationContext();
        this.dataHolder = dataHolder;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothParameters = new BluetoothParameters(applicationContext);
        bleBgAskPermissionOnce = dataHolder.getBoolean(KEY_BLE_BG_ASK_PERMISSION_ONCE, false);
        bleBgAccessAuthorize = dataHolder.getBoolean(KEY_BLE_BACKGROUND_ACCESS_AUTHORIZE, false);
        String lastStatus = dataHolder.getString(KEY_LAST_STATUS);

        if (!TextUtils.isEmpty(lastStatus)) {
            // valueOf throws IllegalArgumentException if the stored string names no BLE_STATUS
            // constant; an empty or missing value leaves the field null.
            lastBleStatus = BLE_STATUS.valueOf(lastStatus);
        }
    }

    /**
     * get last known bluetooth status
     *
     * @return last known status
     */
    BLE_STATUS getLastBleStatus() {
        return lastBleStatus;
    }

    /**
     * set the listener notified on bluetooth status changes
     *
     * @param bleStatusListener listener
     */
    public void setBleStatusListener(BleStatusListener bleStatusListener) {
        this.bleStatusListener = bleStatusListener;
    }

    /**
     * update bluetoothParameters
     *
     * @param bluetoothParameters bluetoothParameters
     *                            the input parameters
     */
    public void updateParameters(BluetoothParameters bluetoothParameters) {
        this.bluetoothParameters = bluetoothParameters;
        // Re-evaluates at once, so new parameters can enable the adapter without waiting for an
        // app-state change.
        testIfItsNecessaryToActiveBluetooth();
    }

    /**
     * true if the activation status for the current app state allows enabling bluetooth
     */
    boolean isParameterAuthorizedToEnableBluetooth() {
        // The background rule is used only while isOnBackground is true; otherwise the foreground
        // rule applies.
        BLUETOOTH_ACTIVATION_STATUS bluetoothActivationStatus = isOnBackground ? bluetoothParameters.getBackground() : bluetoothParameters.getForeground();
        switch (bluetoothActivationStatus) {
            case ENABLE:
                return true;
            case ASK_PERMISSION_ONCE:
                if (isOnBackground) {
                    // First background check: the flag is false, so it is saved, the notification
                    // is posted and false is returned. Later checks return the stored answer,
                    // which stays false until givePermission(..., true).
                    if (bleBgAskPermissionOnce) {
                        return bleBgAccessAuthorize;
                    } else {
                        saveBleBackgroundAskPermissionOnce();
                        //create notification to ask user permission
                        createBleBackgroundNotification();
                        return false;
                    }
                } else {
                    // There is no break here: after logging, control falls through to default and
                    // returns false.
                    Log.e(TAG, "ASK_PERMISSION_ONCE must not be used in foreground");
                }
            default:
                return false;
        }
    }

    /**
     * force enable bluetooth
     */
    public void forceEnable() {
        // Skips the parameter check and records ENABLED immediately.
        bluetoothAdapter.enable();
        updateBleStatus(BLE_STATUS.ENABLED);
    }

    public BLE_STATUS testIfItsNecessaryToActiveBluetooth() {
        BLE_STATUS bleStatus = checkBleStatus();

        // The adapter is enabled only when it is off and the rule allows it; ENABLED and
        // NOT_SUPPORTED pass through unchanged.
        if (bleStatus == BLE_STATUS.DISABLED && isParameterAuthorizedToEnableBluetooth()) {
            bluetoothAdapter.enable();
            // TODO not synchronous
            updateBleStatus(BLE_STATUS.ENABLED);
            return BLE_STATUS.ENABLED;
        } else {
            updateBleStatus(bleStatus);
            return bleStatus;
        }
    }

    public BLUETOOTH_ACTIVATION_STATUS getForegroundActivationStatus() {
        return bluetoothParameters.getForeground();
    }

    public BLUETOOTH_ACTIVATION_STATUS getBackgroundActivationStatus() {
        return bluetoothParameters.getBackground();
    }

    public BLE_STATUS checkBleStatus() {
        // check if device supports Bluetooth Low Energy Status
        // check if Bluetooth is turned on
        int sdkVersion = Build.VERSION.SDK_INT;
        boolean bluetoothLePresent = applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // BLE needs API 18 (JELLY_BEAN_MR2) and the BLE system feature; if either is missing, the
        // result is NOT_SUPPORTED and the adapter is not queried.
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bluetoothLePresent) {
            boolean bluetoothOn = bluetoothAdapter.isEnabled();
            return bluetoothOn ? BLE_STATUS.ENABLED : BLE_STATUS.DISABLED;
        } else {
            return BLE_STATUS.NOT_SUPPORTED;
        }
    }

    /**
     * if different, persist new ble status and notify change
     */
    void updateBleStatus(BLE_STATUS bleStatus) {
        // An equal status is a no-op, with no write and no callback. The status is persisted
        // before the listener runs, and lastBleStatus changes only afterwards, so getLastBleStatus
        // still returns the old value inside the callback.
        if (lastBleStatus != bleStatus) {
            dataHolder.putString(KEY_LAST_STATUS, bleStatus.toString());
            dataHolder.apply();

            // notify listener of the status change
            if (bleStatusListener != null) {
                bleStatusListener.onBleStatusUpdate(bleStatus);
            }
            lastBleStatus = bleStatus;
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void onAppInForeground() {
        // The flag is set before re-evaluating, so the rule lookup sees the new app state.
        isOnBackground = false;
        testIfItsNecessaryToActiveBluetooth();
    }

    @Override
    public void onAppInBackground() {
        // Same order as onAppInForeground: a background ASK_PERMISSION_ONCE rule may post the
        // permission notification during this call.
        isOnBackground = true;
        testIfItsNecessaryToActiveBluetooth();
    }

    /**
     * The flag is persisted so the permission notification is not posted again after a restart.
     */
    void saveBleBackgroundAskPermissionOnce() {
        bleBgAskPermissionOnce = true;
        dataHolder.putBoolean(KEY_BLE_BG_ASK_PERMISSION_ONCE, true);
        dataHolder.apply();
    }

    /**
     * Persists the user's answer, which background ASK_PERMISSION_ONCE checks return once the ask
     * flag is set.
     */
    void saveBleBackgroundAccessAuthorize(boolean value) {
        bleBgAccessAuthorize = value;
        dataHolder.putBoolean(KEY_BLE_BACKGROUND_ACCESS_AUTHORIZE, value);
        dataHolder.apply();
    }

    /**
     * Tapping the body opens ActivityDialogBle, the grant and refuse buttons broadcast to their
     * own receivers, and dismissing the notification broadcasts to
     * CancelBackgroundPermissionReceiver. FLAG_CANCEL_CURRENT replaces any earlier matching
     * PendingIntent.
     */
    void createBleBackgroundNotification() {
        NotificationCompat.Builder notification = buildBleNotificationBuilder();

        Intent resultIntent = new Intent(applicationContext, ActivityDialogBle.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(applicationContext, 0, resultIntent, 0);
        notification.setContentIntent(resultPendingIntent);

        Intent grantPermissionInent = new Intent(applicationContext, GrantBackgroundPermissionReceiver.class);
        notification.addAction(R.drawable.btn_notification_ble_grant, applicationContext.getString(R.string.notification_ble_btn_grant),
                PendingIntent.getBroadcast(applicationContext, 0, grantPermissionInent, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent refusePermissionInent = new Intent(applicationContext, RefuseBackgroundPermissionReceiver.class);
        notification.addAction(R.drawable.btn_notification_ble_refuse, applicationContext.getString(R.string.notification_ble_btn_refuse),
                PendingIntent.getBroadcast(applicationContext, 0, refusePermissionInent, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent cancelIntent = new Intent(applicationContext, CancelBackgroundPermissionReceiver.class);
        notification.setDeleteIntent(PendingIntent.getBroadcast(applicationContext, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification.build());
    }

    /**
     * The same description string fills both the collapsed text and the expanded big text.
     * Auto-cancel removes the notification on tap, and the channel id is set only from Oreo on,
     * where channels exist.
     */
    NotificationCompat.Builder buildBleNotificationBuilder() {
        NotificationChannelParameters notificationChannelParameters = new NotificationChannelParameters(applicationContext);
        NotificationCompat.Builder notificationBuilder = notificationChannelParameters.initNotificationBuilder();
        notificationBuilder.setSmallIcon(getNotificationBleDrawable());
        notificationBuilder.setContentTitle(applicationContext.getString(R.string.notification_ble_bg_title));
        String appName = applicationContext.getString(R.string.app_name);
        notificationBuilder.setContentText(applicationContext.getString(R.string.notification_ble_bg_desc, appName));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(applicationContext.getString(R.string.notification_ble_bg_desc, appName));
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setAutoCancel(true);

        if (AndroidVersions.atLeastOreo) {
            notificationBuilder.setChannelId(notificationChannelParameters.getChannelId());
        }

        return notificationBuilder;
    }

    private int getNotificationBleDrawable() {
        // Devices below Lollipop get a separate icon resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.icon_notification_ble_ask_permission_android4;
        } else {
            return R.drawable.icon_notification_ble_ask_permission;
        }
    }

    /**
     * Only a grant triggers a recheck, which can switch the adapter on at once when it is off and
     * the background rule is ASK_PERMISSION_ONCE. The notification is cancelled by the shared ID
     * in either case, using the given context.
     */
    public void givePermission(Context context, boolean authorize) {
        saveBleBackgroundAccessAuthorize(authorize);
        if (bleBgAccessAuthorize) {
            testIfItsNecessaryToActiveBluetooth();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(BluetoothManager.NOTIFICATION_ID);
    }

    boolean isBleBgAccessAuthorize() {
        return bleBgAccessAuthorize;
    }

    boolean isBleBgAskPermissionOnce() {
        return bleBgAskPermissionOnce;
    }

    boolean isOnBackground() {
        return isOnBackground;
    }
}
