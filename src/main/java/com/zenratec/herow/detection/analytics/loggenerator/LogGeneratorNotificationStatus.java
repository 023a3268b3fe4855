/*
 * Reports the app's notification permission status to analytics when an activity resumes. It only
 * reports when the status differs from the last saved one, or when none has been saved. The
 * constructor seeds an in-memory flag from the saved string. onActivityResumed recomputes the
 * status from the system, which on API 26 and later also accounts for blocked channels. On a
 * change it saves GRANTED or DENIED, queues a status log and pushes logs at once. The other
 * lifecycle callbacks do nothing, so the check runs only on resume.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.notification.NotificationChannelManager;
import com.zenratec.connectplace.common.utils.notification.NotificationHelper;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.detection.analytics.model.HerowLogNotificationStatus;

public class LogGeneratorNotificationStatus implements Application.ActivityLifecycleCallbacks {

    private final AnalyticsManager analyticsManager;
    /**
     * In-memory copy of the saved status; true only when the stored string equals GRANTED.
     */
    private boolean areNotificationsEnabled ;
    private final DataHolder dataHolder;
    private NotificationChannelManager notificationChannelManager;

    /**
     * Data holder key for the persisted GRANTED or DENIED string.
     */
    public static final String NOTIFICATION_STATUS_ENABLED = "com.zenratec.herow.beacon.analytics.loggenerator.notificationStatus";
    public static final String GRANTED = "granted";
    public static final String DENIED  = "denied";


    public LogGeneratorNotificationStatus(AnalyticsManager analyticsManager, DataHolder dataHolder) {
        this.dataHolder = dataHolder;
        this.analyticsManager = analyticsManager;
        final String granted = GRANTED;
        // Any stored value other than GRANTED makes the flag start as false.
        this.areNotificationsEnabled = dataHolder.getString(NOTIFICATION_STATUS_ENABLED).equals(granted);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // nothing to do
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // nothing to do
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean enable = NotificationHelper.areNotificationsEnabled(activity);

        // Notification channels exist from Android O (API 26); below that only the app-wide switch
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationChannelManager(activity);
            // Example: app notifications allowed but the channels blocked gives enable false,
            // which is then reported as denied.
            enable = enable && !notificationChannelManager.areNotificationsBlocked();
        }

        // The contains check forces a first report when nothing is saved, even if the flag already
        // matches; for example, notifications off on a fresh install still log denied once.
        if (areNotificationsEnabled != enable || !dataHolder.contains(NOTIFICATION_STATUS_ENABLED)) {
            areNotificationsEnabled = enable;

            final String notificationsStatus = areNotificationsEnabled ? GRANTED: DENIED ;
            dataHolder.putString(NOTIFICATION_STATUS_ENABLED, notificationsStatus);
            // Saved before the log is sent, so the next resume compares against this new value.
            dataHolder.apply();

            HerowLogNotificationStatus herowLogNotificationStatus = new HerowLogNotificationStatus(notificationsStatus);
            analyticsManager.sendLog(herowLogNotificationStatus);
            analyticsManager.pushLogsNow();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //                                      UTILS
    //------------------------------------------------------------------------------------------------------------------

    void initNotificationChannelManager(Activity activity) {
        // Created once on the first resume at API 26 or later and reused afterwards; it is built
        // from the application context, not the activity.
        if (notificationChannelManager == null) {
            Context applicationContext = activity.getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationChannelManager = new NotificationChannelManager(applicationContext, notificationManager);
        }
    }

    /**
     * Package-private accessor; returns null until initNotificationChannelManager has run.
     */
    NotificationChannelManager getNotificationChannelManager() {
        return notificationChannelManager;
    }
}
