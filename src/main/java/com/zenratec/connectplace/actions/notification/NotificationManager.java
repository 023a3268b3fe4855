/*
 * Decides which nearby place, if any, gets a system notification, and keeps the displayed and
 * pending notification state across restarts. A subclass picks a candidate in
 * selectPlaceForNotification. The candidate must pass two filter chains, one stored in the
 * DataHolder and one in the campaign database. It is then either scheduled after its dwell time as
 * a background task flow or handed straight to the NotificationTask, which calls back
 * displayPlaceNotification to post it. Two fields carry the shared state: placeContentAsyncTaskId
 * names the place being prepared and placeContentNotificationId the place shown, both saved under
 * dataPrefix keys. save does nothing until load has run.
 */
package com.zenratec.connectplace.actions.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.zenratec.connectplace.actions.db.CampaignDatabaseHolder;
import com.zenratec.connectplace.actions.db.DatabaseHolder;
import com.zenratec.connectplace.actions.media.ContentReader;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.model.notification.PlaceNotificationImage;
import com.zenratec.connectplace.actions.notification.builder.interfaces.DisplayPlaceNotificationListener;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationBuilder;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationTask;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceCancel;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.actions.notification.builder.services.NotificationBackgroundTaskParameters;
import com.zenratec.connectplace.actions.notification.builder.services.NotificationBackgroundTaskReceiver;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilterChain;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilterListener;
import com.zenratec.connectplace.actions.notification.receiver.NotificationClickedReceiver;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.taskmanager.tasks.TaskFlow;
import com.zenratec.taskmanager.tools.NoParameter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.zenratec.taskmanager.tasks.TaskFlowKt.taskFlow;
import static com.zenratec.taskmanager.tools.TaskDebugingKt.debugTaskVerbose;

/**
 * The type parameter lets a subclass receive its own PlaceNotification subtype in
 * selectPlaceForNotification, while the rest of the flow works on the base type.
 */
public abstract class NotificationManager<MyPlaceNotification extends PlaceNotification> implements AppStateListener, DisplayPlaceNotificationListener, Reset {

    public static final String NOTIFICATION_MANAGER = "com.zenratec.notification.manager.notificationManager";
    private static final String TAG = "NotificationManager";
    private static final String PLACE_ID = "placeId";
    private static final String ASYNC_TASK_ID = "asyncTaskId";
    private static final String IS_NOTIFICATION_LAUNCHED_KEY = "isNotificationLaunched";
    /**
     * Prefixes every per-instance key read in reload and written in save, so instances with
     * different prefixes keep their stored state apart in one DataHolder.
     */
    private final String dataPrefix;
    private final Context context;
    private final NotificationFilterChain<DataHolder> notificationFilterChain;
    private final NotificationFilterChain<DatabaseHolder> notificationFilterChainCampaign;
    private final DataHolder dataHolder;
    private final CampaignDatabaseHolder databaseHolder;
    /**
     * Fallback Android notification id when the place id is empty, and the value handed to every
     * PlaceCancel listener.
     */
    private final int notificationId;
    private final android.app.NotificationManager notificationManager;
    private final ContentReader contentReader;
    private final List<PlaceCancel> placeCancels;
    private final List<PlaceResult> placeResults;
    private static final String KEY_CLEAN_FILTERS_CAMPAIGN = "clean-filters-campaign";
    /**
     * Clock time after which ended campaigns are purged again; -1 means the next check purges at
     * once.
     */
    private long nextTimeBeforeCleaningFiltersCampaign;
    /**
     * Place id of the notification currently shown; null or empty means nothing is displayed.
     */
    private String placeContentNotificationId;
    /**
     * Place id whose content is being prepared; startNotificationProcess and
     * displayPlaceNotification act only when the incoming place id matches it, so results for a
     * replaced place are dropped.
     */
    private String placeContentAsyncTaskId;
    /**
     * Guards load and save: state is read once, and save refuses to write before a read so stored
     * values are not overwritten by defaults.
     */
    private boolean isLoaded;
    private boolean isNotificationInProgress;
    private NotificationBuilder notificationBuilder;
    private NotificationTask<PlaceNotification> notificationTask;
    private TaskFlow<NotificationBackgroundTaskParameters, NoParameter> notificationBackgroundTaskFlow;

    public NotificationManager(Context context, DataHolder dataHolder, final NotificationTask<PlaceNotification> notificationTask,
                               int notificationId, String dataPrefix) {
        // Only the application context is kept, so the manager does not hold on to a short-lived
        // Activity context.
        this.context = context.getApplicationContext();
        this.notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.dataPrefix = dataPrefix;
        notificationFilterChain = new NotificationFilterChain<>();
        notificationFilterChainCampaign = new NotificationFilterChain<>();
        this.dataHolder = dataHolder;
        this.databaseHolder = new CampaignDatabaseHolder(context);
        this.notificationId = notificationId;
        this.notificationTask = notificationTask;
        contentReader = new ContentReader(context);

        placeCancels = new ArrayList<>();
        placeResults = new ArrayList<>();

        // The content reader is the first PlaceResult, so it hears of each displayed notification
        // before listeners added later through addPlaceResult.
        placeResults.add(contentReader);

        // Restores the purge deadline; when none was stored the default -1 makes the first cleanup
        // check purge immediately.
        this.nextTimeBeforeCleaningFiltersCampaign = dataHolder.getLong(KEY_CLEAN_FILTERS_CAMPAIGN, -1);
        Logger.d(TAG, "init notificationManager with notificationIdLabel: %s", dataPrefix);
    }

    public void configureDefaultFilters(List<NotificationFilter> defaultFilters) {
        for (NotificationFilter notificationFilter : defaultFilters) {
            getNotificationFilterChain().registerDefaultFilter(notificationFilter);
        }
    }

    public void configureDefaultCampaignFilters(List<NotificationFilter> defaultFilters) {
        for (NotificationFilter notificationFilter : defaultFilters) {
            getNotificationFilterChainCampaign().registerDefaultFilter(notificationFilter);
        }
    }

    public void configureFilters(List<NotificationFilter> filters) {
        for (NotificationFilter notificationFilter : filters) {
            getNotificationFilterChain().registerNotificationFilter(notificationFilter);
        }
    }

    /**
     * Main entry for a batch of nearby places: loads state, lets the subclass choose, then either
     * launches that place or cancels what is current, and finally persists. The result is stored
     * in isNotificationInProgress, so a chosen place whose launch is refused leaves the flag
     * false.
     */
    public boolean proximityContentsInBackground(List<MyPlaceNotification> placesNotification) {
        debugTaskVerbose("placesNotification="+placesNotification);
        load();
        Logger.d(TAG, "notificationManager: %s", this);
        PlaceNotification nextPlaceNotification = selectPlaceForNotification(placesNotification);

        String placeIdLogger = (nextPlaceNotification != null && nextPlaceNotification.getPlaceId() != null) ? nextPlaceNotification.getPlaceId() : "null";
        Logger.d(TAG, "nextPlaceNotification : " + placeIdLogger);
        debugTaskVerbose("nextPlaceNotification="+nextPlaceNotification);

        if (nextPlaceNotification != null) {
            isNotificationInProgress = launchProcess(nextPlaceNotification);
        } else if (placesNotification.size() == 0 || nextPlaceNotification == null) {
            cancelCurrentNotificationIfNeeded(null);
        }

        save();
        dataHolder.apply();
        debugTaskVerbose("isNotificationInProgress="+isNotificationInProgress);
        return isNotificationInProgress;
    }

    @SuppressLint("LongLogTag")
    public boolean launchProcess(PlaceNotification placeNotification) {
        debugTaskVerbose("placeNotification="+placeNotification);
        boolean result = false;
        if (canLaunchProcess(placeNotification)) {
            String logger = (placeNotification != null && placeNotification.getPlaceId() != null) ? placeNotification.
                    getPlaceId() : "null";
            Logger.w(TAG, "can LaunchProcess For : " + logger);

            cancelCurrentNotificationIfNeeded(placeNotification);

            result = launchAlarmNotification(placeNotification);
        } else {
            String logger = (placeNotification != null && placeNotification.getPlaceId() != null) ? placeNotification.
                    getPlaceId() : "null";
            Logger.w(TAG, "can not Launch Process For : " + logger);
        }
        debugTaskVerbose("result="+result);
        return result;
    }

    protected boolean canLaunchProcess(PlaceNotification placeNotification) {
        // The candidate's place id must not be null. A null async id always allows launching.
        // Example: async id "A" and candidate "A" give false, so rescanning the same place does
        // not restart its dwell delay.
        return !placeNotification.getPlaceId().equals(getPlaceContentAsyncTaskId());
    }

    @SuppressLint("LongLogTag")
    protected void cancelCurrentNotificationIfNeeded(PlaceNotification currentPlaceNotification) {
        Logger.d(TAG, "cancelCurrentNotificationIfNeeded : %s", currentPlaceNotification);
        Logger.d(TAG, "isNotificationDisplayed: %b", isNotificationDisplayed());
        boolean isCurrentNotificationToDelete;
        // Runs first so a delayed task for the previous place is cancelled and the async id is
        // cleared; a later callback for that place then fails the id match.
        cancelLastPendingNotification();
        if (isNotificationDisplayed()) {
            // With &&, the campaign chain is not asked when the main chain declines.
            isCurrentNotificationToDelete = notificationFilterChain.deleteCurrentNotification(currentPlaceNotification)
                    && notificationFilterChainCampaign.deleteCurrentNotification(currentPlaceNotification);
            if (isCurrentNotificationToDelete) {
                Logger.d(TAG, "deleteCurrentNotification");
                cancelNotification();
            }
            notificationFilterChain.onNotificationDeleted(currentPlaceNotification, isCurrentNotificationToDelete);
            notificationFilterChainCampaign.onNotificationDeleted(currentPlaceNotification, isCurrentNotificationToDelete);
            // Campaign cleanup is only attempted here, while a notification is displayed.
            cleanNotificationCampaignCache();
        }
        cancelNotificationInProgress();
    }

    protected void cancelNotificationInProgress() {
        isNotificationInProgress = false;
        save();
    }

    private void cleanNotificationCampaignCache() {
        // Purges at most once an hour. Example: deadline -1, now 10,000,000 ms gives a purge and a
        // new deadline of 13,600,000 ms; calls before then skip it.
        if (nextTimeBeforeCleaningFiltersCampaign < Clock.getCurrentTime()) {
            databaseHolder.cleanEndedCampaigns();
            nextTimeBeforeCleaningFiltersCampaign = Clock.getCurrentTime() + (1 * DateUtils.HOUR_IN_MILLIS);
            // Written and applied immediately rather than waiting for the next save.
            dataHolder.putLong(KEY_CLEAN_FILTERS_CAMPAIGN, nextTimeBeforeCleaningFiltersCampaign);
            dataHolder.apply();
        }
    }

    @SuppressLint("LongLogTag")
    protected synchronized boolean launchAlarmNotification(PlaceNotification nextPlaceNotification) {
        debugTaskVerbose("nextPlaceNotification="+nextPlaceNotification);
        Logger.d(TAG, "launchAlarmNotification %s", nextPlaceNotification);
        boolean isLaunched = true;
        debugTaskVerbose("Test if filtered");
        if (testNotificationFilters(nextPlaceNotification)) {
            debugTaskVerbose("Filters are OK to show notification");
            debugTaskVerbose("notificationTask="+notificationTask);
            if (notificationTask != null) {

                Logger.d(TAG, "notification creation in progress for: " + nextPlaceNotification);
                placeContentAsyncTaskId = nextPlaceNotification.getPlaceId();

                // A dwell time delays the notification through a scheduled background task
                if (nextPlaceNotification.getDwellTime() != 0d && nextPlaceNotification != null) {
                    Logger.w(TAG, "The notification delay != 0, it's not implemented yet...");
                    debugTaskVerbose("programAlarmManager");
                    programAlarmManager(nextPlaceNotification);
                } else {
                    debugTaskVerbose("startNotificationProcess");
                    startNotificationProcess(nextPlaceNotification);
                }
            } else {
                isLaunched = false;
            }
        } else {
            isLaunched = false;
        }
        debugTaskVerbose("isLaunched="+isLaunched);
        return isLaunched;
    }

    protected boolean testNotificationFilters(PlaceNotification nextPlaceNotification) {
        // Both chains must accept; because of && the campaign chain is consulted only after the
        // main chain says yes.
        return notificationFilterChain.createNewNotification(nextPlaceNotification) &&
                testNotificationFiltersCampaign(nextPlaceNotification);
    }

    protected boolean testNotificationFiltersCampaign(PlaceNotification nextPlaceNotification) {
        return notificationFilterChainCampaign.createNewNotification(nextPlaceNotification);
    }

    /**
     * Does nothing when no delayed flow is pending. When one is, it cancels the flow and clears
     * the async id so the place can be launched again.
     */
    synchronized void cancelLastPendingNotification() {
        if (notificationBackgroundTaskFlow != null) {
            Logger.d(TAG, "cancelLastPendingNotification");
            notificationBackgroundTaskFlow.cancel();
            notificationBackgroundTaskFlow = null;
            clearAsyncData();
        }
    }

    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    synchronized void programAlarmManager(PlaceNotification nextPlaceNotification) {
        // triggerTime only feeds the log line below; the schedule itself uses scheduleIn.
        long triggerTime = Clock.getCurrentTime() + (long) nextPlaceNotification.getDwellTime();
        notificationBackgroundTaskFlow = taskFlow(new NotificationBackgroundTaskReceiver())
                .parameters(new NotificationBackgroundTaskParameters(getClass().getSimpleName(), nextPlaceNotification))
                .scheduleIn((long) nextPlaceNotification.getDwellTime())
                .enqueue();

        Logger.d(TAG, "-------------------- Scheduled Notification / %s ------------------------" , nextPlaceNotification.getPlaceId());
        Logger.d(TAG, "currentDate: " + new Date() + " trigger date : " + new Date(triggerTime));
        Logger.d(TAG, "------------------------------------------------------------------------");
    }

    /**
     * Does nothing unless the place id equals the async id, so a delayed task whose place was
     * cancelled or replaced ends quietly here. It calls notificationTask directly, so a task must
     * be registered.
     */
    public void startNotificationProcess(PlaceNotification placeNotification) {
        debugTaskVerbose("placeNotification="+placeNotification);
        String placeIdNotif = placeNotification.getPlaceId();

        if (placeIdNotif != null && placeIdNotif.equals(placeContentAsyncTaskId)) {
            debugTaskVerbose("launchNotificationTask");
            notificationTask.launchNotificationTask(placeNotification, this);
        }
    }

    /**
     * Push path skips the filters, the dwell delay and canLaunchProcess; it sets the async id
     * itself so the match check in startNotificationProcess passes.
     */
    public void startPushProcess(PlaceNotification placeNotification) {
        placeContentAsyncTaskId = placeNotification.getPlaceId();
        startNotificationProcess(placeNotification);
    }

    public boolean isNotificationInProgress() {
        return isNotificationInProgress;
    }

    /**
     * Both null and empty count as nothing displayed.
     */
    public boolean isNotificationDisplayed() {
        return !TextUtils.isEmpty(placeContentNotificationId);
    }

    /**
     * Cancel the current Notification
     */
    public void cancelNotification() {
        Logger.d(TAG, "cancelNotification");
        if (isNotificationDisplayed()) {
            //call onPlaceContentCanceled to all PlaceCancel
            int id = getCumulNotifId(placeContentNotificationId);
            notificationManager.cancel(id);
            for (PlaceCancel placeCancel : placeCancels) {
                placeCancel.onPlaceContentCanceled(notificationId);
            }
            placeContentNotificationId = null;
            // Removes the key named by the bare prefix; the following save rewrites the prefixed
            // place-id key with null.
            dataHolder.remove(dataPrefix);
            save();
            Logger.d(TAG, "The notification: %d has been cancelled.", notificationId);
        }
    }

    /**
     * Gives each place its own system slot through String.hashCode, falling back to notificationId
     * when empty. Example: "abc" maps to 96354, while "" or null maps to notificationId. Distinct
     * ids with equal hashes share a slot.
     */
    private int getCumulNotifId(final String placeId) {
        return TextUtils.isEmpty(placeId) ? notificationId : placeId.hashCode();
    }

    DataHolder getDataHolder() {
        return dataHolder;
    }

    /**
     * May return null to mean no place should be notified now.
     */
    abstract PlaceNotification selectPlaceForNotification(List<MyPlaceNotification> placeNotifications);

    @SuppressLint("LongLogTag")
    protected void load() {
        Logger.d(TAG, "isLoaded:" + isLoaded);
        if (!isLoaded) {
            reload();
        }
    }

    /**
     * Always re-reads from storage, overwriting unsaved in-memory state, then marks the manager
     * loaded.
     */
    public void reload() {
        Logger.d(TAG, "reload");
        isNotificationInProgress = dataHolder.getBoolean(dataPrefix + IS_NOTIFICATION_LAUNCHED_KEY, false);
        placeContentNotificationId = dataHolder.getString(dataPrefix + PLACE_ID, null);
        placeContentAsyncTaskId = dataHolder.getString(dataPrefix + ASYNC_TASK_ID);
        Logger.d(TAG, "load notification place id: %s", placeContentNotificationId);
        notificationFilterChain.load(dataHolder);
        notificationFilterChainCampaign.load(databaseHolder);
        isLoaded = true;
    }

    /**
     * Writes all tracked fields plus both chains and applies them; skipped while nothing has been
     * loaded.
     */
    public void save() {
        Logger.d(TAG, "isLoaded: %b", isLoaded);
        if (isLoaded) {
            Logger.d(TAG, "save notification place id: %s", placeContentNotificationId);
            Logger.d(TAG, "save notification placeContentAsyncTaskId: %s", placeContentAsyncTaskId);
            dataHolder.putString(dataPrefix + PLACE_ID, placeContentNotificationId);
            dataHolder.putBoolean(dataPrefix + IS_NOTIFICATION_LAUNCHED_KEY, isNotificationInProgress);
            dataHolder.putString(dataPrefix + ASYNC_TASK_ID, placeContentAsyncTaskId);
            dataHolder.putLong(KEY_CLEAN_FILTERS_CAMPAIGN, nextTimeBeforeCleaningFiltersCampaign);

            notificationFilterChain.save(dataHolder);
            notificationFilterChainCampaign.save(databaseHolder);
            dataHolder.apply();
        }
    }

    @SuppressLint("LongLogTag")
    public void clearAsyncData() {
        Logger.d(TAG, "clearAsyncData, placeContentAsyncTaskId: " + placeContentAsyncTaskId);
        placeContentAsyncTaskId = null;
        if (notificationBackgroundTaskFlow != null) {
            notificationBackgroundTaskFlow.cancel();
            notificationBackgroundTaskFlow = null;
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public synchronized void reset() {
        Logger.d(TAG, "reset");
        clearAsyncData();
        placeContentNotificationId = null;
        isNotificationInProgress = false;
        notificationFilterChain.reset();
        notificationFilterChainCampaign.reset();
        nextTimeBeforeCleaningFiltersCampaign = -1;
        databaseHolder.deleteAll();
        save();
    }

    @SuppressLint("LongLogTag")
    @Override
    public synchronized boolean displayPlaceNotification(PlaceNotificationImage placeNotificationImage) {
        PlaceNotification placeNotification = placeNotificationImage.getPlaceNotification();
        if (placeNotification != null && placeNotification.getPlaceId().equals(placeContentAsyncTaskId)) {
            Logger.d(TAG, "displayPlaceNotification: " + placeNotification);
            Notification notification = buildNotification(placeNotificationImage);
            notification.when = System.currentTimeMillis();

            int id = getCumulNotifId(placeNotification.getPlaceId());
            // When another place is shown, the slot of the incoming place is cancelled before
            // posting, so a fresh notification is shown there.
            if (placeContentNotificationId != null && !placeContentNotificationId.equals(placeNotification.getPlaceId())) {
                notificationManager.cancel(id);
            }
            notificationManager.notify(id, notification);
            //after build the notification, clear the query if the current task is finished
            clearAsyncData();

            placeContentNotificationId = placeNotification.getPlaceId();

            // Both chains record the creation, so later filter decisions see it.
            notificationFilterChain.onNotificationCreated(placeNotification, true);
            notificationFilterChainCampaign.onNotificationCreated(placeNotification, true);

            //Notify placeContentNotify when it's create and displayed
            for (PlaceResult placeResult : placeResults) {
                placeResult.onPlaceContentDisplayed(placeNotification);
            }
            save();
        }
        return true;
    }

    Notification buildNotification(PlaceNotificationImage placeNotificationImage) {
        // Requires a registered NotificationBuilder, which supplies the content and the intent to
        // open on tap.
        NotificationCompat.Builder notificationCompatBuilder = notificationBuilder.generateNotificationBuilder(placeNotificationImage);
        Intent intent = new Intent(context, NotificationClickedReceiver.class);
        intent.putExtra("com.zenratec.connectplace.actions.notification.notification", placeNotificationImage.getPlaceNotification());
        intent.putExtra("com.zenratec.connectplace.actions.intentToUse", notificationBuilder.generateIntentPackage(placeNotificationImage));
        intent.setAction("com.zenratec.connectplace.actions.notification.NOTIFICATION_CLICKED");
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so a tap
        // delivers the extras of the newest notification to NotificationClickedReceiver.
        PendingIntent replacePendingIntent = PendingIntent.getBroadcast(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationCompatBuilder.setContentIntent(replacePendingIntent);
        return notificationCompatBuilder.build();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onAppInForeground() {
        // Loads first so both chains react from persisted state, then saves whatever they changed.
        load();
        notificationFilterChain.onForeground();
        notificationFilterChainCampaign.onForeground();
        Logger.d(TAG, "on foreground");
        save();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onAppInBackground() {
        // Same order as the foreground case: load, let both chains react, persist.
        load();
        notificationFilterChain.onBackground();
        notificationFilterChainCampaign.onBackground();
        save();
        Logger.d(TAG, "on background");
    }

    public String getPlaceContentNotificationId() {
        return placeContentNotificationId;
    }

    /**
     * Changes only memory; the value reaches storage on the next save.
     */
    void setPlaceContentNotificationId(final String placeContentNotificationId) {
        this.placeContentNotificationId = placeContentNotificationId;
    }

    @SuppressLint("LongLogTag")
    public String getPlaceContentAsyncTaskId() {
        Logger.w(TAG, "placeContentAsyncTaskId: " + placeContentAsyncTaskId);
        return placeContentAsyncTaskId;
    }

    boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Setting false makes the next load re-read storage.
     */
    void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public NotificationFilterChain getNotificationFilterChain() {
        return notificationFilterChain;
    }

    public NotificationFilterChain getNotificationFilterChainCampaign() {
        return notificationFilterChainCampaign;
    }

    public void registerNotificationFilter(@NonNull final NotificationFilter notificationFilter) {
        notificationFilterChain.registerNotificationFilter(notificationFilter);
    }

    public void addNotificationFilter(@NonNull final NotificationFilter notificationFilter) {
        notificationFilterChain.addNotificationFilter(notificationFilter);
    }

    public NotificationTask getNotificationTask() {
        return notificationTask;
    }

    /**
     * Replaces the task used by later launches; with null, launchAlarmNotification returns false.
     */
    public void registerNotificationTask(NotificationTask notificationTask) {
        this.notificationTask = notificationTask;
    }

    public NotificationBuilder getNotificationBuilder() {
        return notificationBuilder;
    }

    public void registerNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
    }

    /**
     * Listeners run in insertion order after the content reader.
     */
    public void addPlaceResult(PlaceResult placeResult) {
        placeResults.add(placeResult);
    }

    /**
     * Each listener receives this manager's fixed notificationId, not the place id or the derived
     * system id.
     */
    public void addPlaceCancel(PlaceCancel placeCancel) {
        placeCancels.add(placeCancel);
    }

    /**
     * Only toggles the reader; it stays registered as a PlaceResult and is still called on each
     * display.
     */
    public void enableDemoAccessibility() {
        contentReader.enableReader();
    }

    public void disableDemoAccessibility() {
        contentReader.disableReader();
    }

    /**
     * Attaches the listener to the main chain only; the campaign chain is unaffected.
     */
    void setNotificationFilterListener(NotificationFilterListener notificationFilterListener) {
        notificationFilterChain.setNotificationFilterListener(notificationFilterListener);
    }

}
