/*
 * Tracks the device's battery saver state and queues an analytics log only when that state changes
 * from the last one recorded. Three sources feed the same sendLog: the system power save
 * broadcast, a secure setting observed through this ContentObserver on Sony devices, and a vendor
 * broadcast with a state extra on Huawei devices. The last status is kept both in memory and in
 * the data holder, so a change is detected across restarts. The constructor registers every source
 * and reports the current system state immediately, and finalize undoes the registrations.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.detection.analytics.model.HerowLogPowerSaverStatus;
import com.zenratec.taskmanager.tasks.TaskManagerKt;

import java.lang.ref.WeakReference;

public final class LogGeneratorPowerSaverStatus extends ContentObserver {
    /**
     * UNKNOWN is used only when nothing was saved; it equals neither real state, so the first
     * report always produces a log.
     */
    private enum POWER_SAVER_STATUS {
        UNKNOWN,
        INACTIVE,
        ACTIVE
    }

    private enum HuaweiPowerSaverMode {
        POWER_SAVER_MODE(1),
        NORMAL_MODE(2),
        PERFORMANCE_MODE(3);
        public final int mode;

        HuaweiPowerSaverMode(int value) {
            mode = value;
        }

        /**
         * Linear search over the three modes; any value other than 1, 2 or 3 falls back to
         * NORMAL_MODE, which is then treated as inactive.
         */
        public static HuaweiPowerSaverMode getPowerSaverMode(int value) {
            for (HuaweiPowerSaverMode powerSaverMode : values()) {
                if (powerSaverMode.mode == value) return powerSaverMode;
            }
            Logger.d(TAG, "Unknown mode, use NORMAL_MODE.");
            return NORMAL_MODE;
        }
    }

    private static final String TAG = LogGeneratorPowerSaverStatus.class.getSimpleName();

    /**
     * Holds the name of the last POWER_SAVER_STATUS; it is read back with valueOf, so the stored
     * text must be one of the enum names.
     */
    private static final String KEY_POWER_SAVER_STATUS = "loggenerator.power.save.status";

    private static final String ANDROID_INTENT_ACTION = "android.os.action.POWER_SAVE_MODE_CHANGED";

    private static final String MANUFACTURER_SONY = "SONY";
    private static final String SONY_URI_POWER_SAVER = "somc.stamina_mode";

    private static final String MANUFACTURER_HUAWEI = "HUAWEI";
    private static final String HUAWEI_INTENT_ACTION = "huawei.intent.action.POWER_MODE_CHANGED_ACTION";

    private final AnalyticsManager analyticsManager;
    private final DataHolder dataHolder;
    private final ContentResolver contentResolver;
    private final PowerManager powerManager;

    /**
     * Ignores the intent's contents and asks PowerManager for the current mode; nothing is logged
     * if that service is unavailable.
     */
    private final BroadcastReceiver powerSaverChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            if (powerManager != null) {
                boolean isPowerSaverActivated = powerManager.isPowerSaveMode();
                LogGeneratorPowerSaverStatus.this.sendLog(isPowerSaverActivated);
            }
        }
    };

    private final BroadcastReceiver huaweiPowerSaverChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a state extra are ignored.
            if (intent.hasExtra("state")) {
                int powerModeValue = intent.getExtras().getInt("state");
                HuaweiPowerSaverMode powerSaverMode = HuaweiPowerSaverMode.getPowerSaverMode(powerModeValue);
                boolean isPowerSaverActivated = false;
                // Example: state 1 (power saver) and state 3 (performance) both count as active;
                // only state 2 (normal) counts as inactive.
                switch (powerSaverMode) {
                    case NORMAL_MODE:
                        isPowerSaverActivated = false;
                        break;
                    case POWER_SAVER_MODE:
                    case PERFORMANCE_MODE:
                        isPowerSaverActivated = true;
                        break;
                    default:
                        isPowerSaverActivated = false;
                        break;
                }
                LogGeneratorPowerSaverStatus.this.sendLog(isPowerSaverActivated);
            }
        }
    };

    private POWER_SAVER_STATUS currentPowerSaverStatus;
    private WeakReference<Context> contextWeakReference;

    public LogGeneratorPowerSaverStatus(Context context, DataHolder dataHolder, AnalyticsManager analyticsManager) {
        // onChange callbacks for the observed setting are delivered on the task manager's
        // background handler.
        super(TaskManagerKt.getBackgroundHandler());

        // The context is held weakly, so finalize unregisters the receivers only if the context is
        // still reachable.
        contextWeakReference = new WeakReference<>(context);
        this.dataHolder = dataHolder;
        this.contentResolver = context.getContentResolver();
        this.powerManager = context.getSystemService(PowerManager.class);
        this.analyticsManager = analyticsManager;

        String powerSaverStatus = dataHolder.getString(KEY_POWER_SAVER_STATUS, POWER_SAVER_STATUS.UNKNOWN.name());
        // valueOf throws IllegalArgumentException if the stored text is not one of the enum names.
        currentPowerSaverStatus = POWER_SAVER_STATUS.valueOf(powerSaverStatus);

        registerPowerSaveReceiver(context);
        registerSonyPowerSaver();
        registerHuaweiPowerSaverMode(context);
        // The initial report uses only the system PowerManager value, not the Sony or Huawei
        // sources. It always logs on a first run (UNKNOWN), and otherwise only if the state
        // changed while the app was not running.
        boolean isPowerSaverActive = powerManager.isPowerSaveMode();
        sendLog(isPowerSaverActive);

    }

    private void registerPowerSaveReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ANDROID_INTENT_ACTION);
        context.registerReceiver(powerSaverChangeReceiver, filter);
    }

    private void registerSonyPowerSaver() {
        if (MANUFACTURER_SONY.equalsIgnoreCase(Build.MANUFACTURER)) {
            Uri uri = Settings.Secure.getUriFor(SONY_URI_POWER_SAVER);
            // Passing false observes only this exact setting URI, not its descendants.
            contentResolver.registerContentObserver(uri, false, this);
        }
    }

    private void registerHuaweiPowerSaverMode(Context context) {
        if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(HUAWEI_INTENT_ACTION);
            context.registerReceiver(huaweiPowerSaverChangeReceiver, filter);
        }
    }

    private boolean isSonyPowerSaverActive() {
        // A missing setting reads as 0, meaning inactive; only the value 1 counts as active.
        int powerSaverMode = Settings.Secure.getInt(contentResolver, SONY_URI_POWER_SAVER, 0);
        return (powerSaverMode == 1);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // selfChange does not affect the result; the setting is read fresh on each change.
        boolean isPowerSaverActivated = isSonyPowerSaverActive();
        LogGeneratorPowerSaverStatus.this.sendLog(isPowerSaverActivated);
    }

    private POWER_SAVER_STATUS getCurrentPowerSaverStatus(boolean isPowerSaverActivated) {
        if (isPowerSaverActivated) {
            return POWER_SAVER_STATUS.ACTIVE;
        } else {
            return POWER_SAVER_STATUS.INACTIVE;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregistration repeats the manufacturer checks used at registration, so each receiver or
        // observer is removed only where it was added.
        if (MANUFACTURER_SONY.equalsIgnoreCase(Build.MANUFACTURER)) {
            contentResolver.unregisterContentObserver(this);
        }
        Context context = contextWeakReference.get();
        if (context != null) {
            context.unregisterReceiver(powerSaverChangeReceiver);
            if (MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER)) {
                context.unregisterReceiver(huaweiPowerSaverChangeReceiver);
            }
        }
        super.finalize();
    }

    /**
     * Example: stored INACTIVE, then sendLog(true) maps to ACTIVE, differs, queues a log and
     * stores "ACTIVE"; a second sendLog(true) matches and does nothing. No pushLogsNow is called
     * here.
     */
    public void sendLog(boolean isPowerSaverActivated) {
        POWER_SAVER_STATUS powerSaverStatus = getCurrentPowerSaverStatus(isPowerSaverActivated);
        Logger.d(TAG, "isPowerSaverActivated: " + isPowerSaverActivated);
        if (currentPowerSaverStatus != powerSaverStatus) {
            HerowLogPowerSaverStatus herowLogPowerSaverStatus = new HerowLogPowerSaverStatus(isPowerSaverActivated);
            analyticsManager.sendLog(herowLogPowerSaverStatus);
            // Memory and storage are updated together, only after the log has been queued.
            currentPowerSaverStatus = powerSaverStatus;
            dataHolder.putString(KEY_POWER_SAVER_STATUS, powerSaverStatus.name());
            dataHolder.apply();
        }
    }
}
