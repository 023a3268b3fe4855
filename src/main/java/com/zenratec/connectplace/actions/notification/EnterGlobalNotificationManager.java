/*
 * Coordinates an enter manager and an exit manager for places detected nearby, keeping in-app and
 * push delivery apart. Foreground detections store the place ids of in-app actions in shared
 * preferences. Background detections load those ids, drop ids no longer reported, remove the
 * matching places from the list and save. The remaining list then goes to the enter manager, the
 * exit manager and the exit manager's update step, in that order. Both managers share the disabled
 * and cumul filter instances, so updateParameters switches them for both at once. Registration,
 * demo mode and app state calls go to both managers.
 */
package com.zenratec.connectplace.actions.notification;

import android.content.Context;

import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationBuilder;
import com.zenratec.connectplace.actions.notification.builder.interfaces.NotificationTask;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceCancel;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilter;
import com.zenratec.connectplace.actions.notification.filters.NotificationFilterListener;
import com.zenratec.connectplace.actions.notification.filters.NotificationOnExitFilter;
import com.zenratec.connectplace.actions.notification.filters.NotificationPersistenceFilter;
import com.zenratec.connectplace.actions.notification.filters.NotificationRecurrenceFilter;
import com.zenratec.connectplace.actions.notification.filters.campaign.NotificationFilterCampaignCooldownTimer;
import com.zenratec.connectplace.actions.notification.filters.campaign.NotificationFilterCampaignSpamMax;
import com.zenratec.connectplace.actions.notification.filters.global.NotificationFilterCumul;
import com.zenratec.connectplace.actions.notification.filters.global.NotificationFilterDisabled;
import com.zenratec.connectplace.actions.notification.filters.global.NotificationFilterSpamMaxFilter;
import com.zenratec.connectplace.actions.notification.filters.global.NotificationFilterSpamRegionFilter;
import com.zenratec.connectplace.actions.notification.filters.global.NotificationFilterSpamTimeFilter;
import com.zenratec.connectplace.actions.notification.updater.EnterGlobalNotificationManagerUpdater;
import com.zenratec.connectplace.common.content.detection.InProximityInBackground;
import com.zenratec.connectplace.common.content.detection.InProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.appstate.AppStateListener;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.connectplace.common.utils.dataholder.DataHolderSharedPreferences;
import com.zenratec.taskmanager.tools.TaskDebugingKt;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is the orchestrator for all the enter notification (push and in-app) jobs
 *
 */
public final class EnterGlobalNotificationManager<MyPlaceNotification extends PlaceNotification, MyPlaceInAppAction extends PlaceInAppAction>
    implements AppStateListener, ParameterUpdater<EnterGlobalNotificationManagerUpdater>, InProximityInBackground<MyPlaceNotification>,
    InProximityInForeground<MyPlaceInAppAction>, Reset {

  /**
   * Preferences key holding the persisted list of in-app place ids, read by load and written by
   * save.
   */
  private static final String ACTION_IDS = "com.zenratec.globalNotificationManager.actionIds";

  private final EnterNotificationManager enterNotificationManager;
  private final ExitNotificationManager exitNotificationManager;
  private final NotificationManagerFactory notificationManagerFactory;
  /**
   * Filled with the enter and exit managers in the constructor; the loops below pass registrations
   * and app state events to each of them.
   */
  private List<NotificationManager> notificationManagers;

  /**
   * True once placeInAppActionIds has been read from the data holder. save writes nothing until
   * then, and reset sets it back to false so the next load reads storage again.
   */
  private boolean isLoaded = false;
  /**
   * Place ids of the in-app actions last seen in the foreground; background detections remove
   * notifications for these places so they are not also pushed.
   */
  private List<String> placeInAppActionIds;
  private final DataHolder dataHolder;

  /**
   * Each of these two filter instances is put into both managers' default lists, so one setter
   * call in updateParameters affects enter and exit notifications alike.
   */
  private NotificationFilterDisabled notificationFilterDisabled;
  private NotificationFilterCumul notificationFilterCumul;

  private static final String DATA_HOLDER_IN_APP = "com.zenratec.enterNotification.dataHolder.inapp";
  private static final String DATA_HOLDER_ENTER = "com.zenratec.enterNotification.dataHolder";

  private static final String TAG = "EnterGlobalNotificationManager";

  public EnterGlobalNotificationManager(final Context context, final NotificationTask<PlaceNotification> defaultNotificationTask) {
    // In-app ids go to their own preferences file, separate from the one the two managers share.
    this.dataHolder = new DataHolderSharedPreferences(context, DATA_HOLDER_IN_APP);
    this.notificationManagerFactory = NotificationManagerFactory.initInstance();

    final DataHolder demoDataHolder = new DataHolderSharedPreferences(context, DATA_HOLDER_ENTER);

    // Both managers receive the same data holder and the same default notification task.
    enterNotificationManager = new EnterNotificationManager(context, demoDataHolder, defaultNotificationTask);
    exitNotificationManager = new ExitNotificationManager(context, demoDataHolder, defaultNotificationTask);

    placeInAppActionIds = new ArrayList<>();

    // These must exist before configureFilters runs, because it places the same instances in both
    // default lists.
    notificationFilterDisabled = new NotificationFilterDisabled();
    notificationFilterCumul = new NotificationFilterCumul();

    initializeNotificationManagers();
    initializeNotificationFactory();
    configureFilters();
  }

  private void initializeNotificationManagers() {
    if (notificationManagers == null) {
      notificationManagers = new ArrayList<>();
    }
    notificationManagers.add(enterNotificationManager);
    notificationManagers.add(exitNotificationManager);
  }

  private void initializeNotificationFactory() {
    notificationManagerFactory.addNotificationManager(enterNotificationManager);
    notificationManagerFactory.addNotificationManager(exitNotificationManager);
  }

  private void configureFilters() {
    // add the default filters
    NotificationFilter notificationFilterRecurrence = new NotificationRecurrenceFilter();
    NotificationFilter notificationFilterPersistence = new NotificationPersistenceFilter();

    List<NotificationFilter> defaultNotificationFilters = new ArrayList<>();

    defaultNotificationFilters.add(notificationFilterRecurrence);
    defaultNotificationFilters.add(notificationFilterPersistence);
    defaultNotificationFilters.add(notificationFilterDisabled);
    defaultNotificationFilters.add(notificationFilterCumul);
    enterNotificationManager.configureDefaultFilters(defaultNotificationFilters);

    NotificationFilter notificationFilterOnExit = new NotificationOnExitFilter();

    List<NotificationFilter> defaultOnExitFilters = new ArrayList<>();

    defaultOnExitFilters.add(notificationFilterOnExit);
    defaultOnExitFilters.add(notificationFilterDisabled);
    defaultOnExitFilters.add(notificationFilterCumul);
    exitNotificationManager.configureDefaultFilters(defaultOnExitFilters);

    // set campaign filter
    List<NotificationFilter> notificationFiltersCampaign = new ArrayList<>();

    // This one campaign list instance is passed to both managers, as is the spam list below.
    notificationFiltersCampaign.add(new NotificationFilterCampaignCooldownTimer());
    notificationFiltersCampaign.add(new NotificationFilterCampaignSpamMax());

    enterNotificationManager.configureDefaultCampaignFilters(notificationFiltersCampaign);
    exitNotificationManager.configureDefaultCampaignFilters(notificationFiltersCampaign);

    // Arrays.asList returns a fixed-size list; adding to or removing from it throws
    // UnsupportedOperationException.
    final List<NotificationFilter> spamNotificationFilter = Arrays
        .asList(new NotificationFilterSpamMaxFilter(), new NotificationFilterSpamRegionFilter(), new NotificationFilterSpamTimeFilter());

    enterNotificationManager.configureFilters(spamNotificationFilter);
    exitNotificationManager.configureFilters(spamNotificationFilter);

    notificationManagerFactory.addNotificationManager(enterNotificationManager);
    notificationManagerFactory.addNotificationManager(exitNotificationManager);
  }

  @Override
  public void reset() {
    // Clears both managers, the stored in-app ids and the in-memory list; with isLoaded false, the
    // next load reads storage again.
    enterNotificationManager.reset();
    exitNotificationManager.reset();
    dataHolder.clear();
    isLoaded = false;
    placeInAppActionIds.clear();
  }

  @Override
  public void proximityContentsInForeground(final List<MyPlaceInAppAction> placesInAppActions) {
    TaskDebugingKt.debugTaskVerbose("list=" + placesInAppActions);
    // load must run first, since save only writes once the list is loaded.
    load();
    // The new list replaces the old one entirely, so ids from earlier foreground calls that are
    // not reported now are dropped; null place ids are skipped.
    final List<String> tmpPlaceActionIds = new ArrayList<>(placesInAppActions.size());

    for (PlaceInAppAction content : placesInAppActions) {
      String placeId = content.getPlaceId();
      if (placeId != null)
        tmpPlaceActionIds.add(placeId);
    }
    placeInAppActionIds = tmpPlaceActionIds;
    Logger.d(TAG, "proximityContentsInForeground: %d placeAction detected", tmpPlaceActionIds.size());
    save();
  }

  /**
   * Keep only the PlaceAction ids that are still present in the list of PlaceNotification
   */
  void cleanPlaceActions(final List<MyPlaceNotification> placesNotifications) {
    // Nested scan that keeps each stored id whose place appears among the notifications, in the
    // stored order. With ids [A, B] and notifications for places B and C, the result is [B].
    final List<String> tmpPlaceActionIds = new ArrayList<>();

    for (String placeId : placeInAppActionIds) {
      boolean isNeeded = false;
      for (PlaceNotification placeNotification : placesNotifications) {
        if (placeId.equals(placeNotification.getPlaceId())) {
          isNeeded = true;
          break;
        }
      }
      if (isNeeded) {
        tmpPlaceActionIds.add(placeId);
      }
    }
    placeInAppActionIds = tmpPlaceActionIds;
    Logger.d(TAG, "cleanPlaceActions: %d placeAction detected", tmpPlaceActionIds.size());
  }

  /**
   * Remove from the list of PlaceNotification the places already handled as PlaceAction
   */
  void cleanContents(final List<MyPlaceNotification> placesNotifications) {
    // Changes the caller's list, so it must be modifiable. For each stored id only the first
    // matching notification is removed, and size shrinks with each removal so the index stays in
    // range. With ids [B] and places [A, B, B], the list becomes [A, B].
    int size = placesNotifications.size();
    for (String placeId : placeInAppActionIds) {
      for (int i = 0; i < size; i++) {
        if (placeId.equals(placesNotifications.get(i).getPlaceId())) {
          placesNotifications.remove(i);
          size--;
          break;
        }
      }
    }
  }

  @Override
  public void proximityContentsInBackground(List<MyPlaceNotification> placesNotifications) {
    TaskDebugingKt.debugTaskVerbose("placesNotification=" + placesNotifications);
    // This count is taken before load, so it reflects the in-memory list, which may not yet hold
    // the stored ids.
    Logger.d(TAG, "proximityContentsInBackground, %d PlaceNotification detected / %d PlaceActions detected", placesNotifications.size(),
        placeInAppActionIds.size());
    // Stale ids are dropped before notifications are removed, so a place that is no longer
    // reported stops blocking its push on later runs.
    load();
    cleanPlaceActions(placesNotifications);
    cleanContents(placesNotifications);
    save();
    Logger.d(TAG, "proximityContentsInBackground,  %d PlaceNotification cleaned / %d PlaceActions cleaned", placesNotifications.size(),
        placeInAppActionIds.size());
    Logger.d(TAG, "-------------------- Enter Notification JOB ------------------------");
    // Both managers receive the same cleaned list. updatePlaceForNotifications runs after the exit
    // pass, so the on-exit place it records is used by the exit manager on a later call.
    enterNotificationManager.proximityContentsInBackground(placesNotifications);
    Logger.d(TAG, "-------------------- Exit Notification JOB ------------------------");
    exitNotificationManager.proximityContentsInBackground(placesNotifications);
    exitNotificationManager.updatePlaceForNotifications(placesNotifications);
  }

  @Override
  public void updateParameters(EnterGlobalNotificationManagerUpdater updater) {
    Logger.d(TAG, "update of the enter notification process in progress");
    // The flag is inverted: when enter notifications are inactive, the shared filter is disabled
    // for both managers.
    notificationFilterDisabled.setDisabled(!updater.isEnterNotificationActive());
    notificationFilterCumul.setAccumulateNotifs(updater.accumulateNotifs());

    // Manager-level settings are optional; without them only the two shared filters change.
    if (updater.getNotificationManagerUpdater() != null) {
      enterNotificationManager.updateParameters(updater.getNotificationManagerUpdater());
      exitNotificationManager.updateParameters(updater.getNotificationManagerUpdater());
    }
  }

  public void load() {
    // Reads storage only once; later calls return at once until reset clears the flag.
    if (isLoaded == true) {
      return;
    }

    // The Type captured by this Gson TypeToken describes List<String> to the loader; a missing
    // entry yields an empty list.
    Type collectionType = new TypeToken<List<String>>() {
    }.getType();
    final List<String> temp = (List<String>) dataHolder.loadObject(ACTION_IDS, collectionType);
    if (temp == null) {
      placeInAppActionIds = new ArrayList<>();
    } else {
      placeInAppActionIds = temp;
    }
    isLoaded = true;
  }

  public void save() {
    // Skipping while not loaded keeps an empty in-memory list from overwriting the stored ids.
    if (isLoaded) {
      dataHolder.saveObject(ACTION_IDS, placeInAppActionIds);
      dataHolder.apply();
    }
  }

  /**
   * Returns the enter manager, the same object that getEnterNotificationManager returns.
   */
  public EnterNotificationManager getPushManager() {
    return enterNotificationManager;
  }

  List<NotificationManager> getNotificationManagers() {
    return notificationManagers;
  }

  EnterNotificationManager getEnterNotificationManager() {
    return enterNotificationManager;
  }

  ExitNotificationManager getExitNotificationManager() {
    return exitNotificationManager;
  }

  public void registerPlaceResult(PlaceResult placeResult) {
    for (NotificationManager notificationManager : notificationManagers) {
      notificationManager.addPlaceResult(placeResult);
    }
  }

  public void registerPlaceCancel(PlaceCancel placeCancel) {
    for (NotificationManager notificationManager : notificationManagers) {
      notificationManager.addPlaceCancel(placeCancel);
    }
  }

  public void registerNotificationFilter(NotificationFilter notificationFilter) {
    enterNotificationManager.registerNotificationFilter(notificationFilter);
    exitNotificationManager.registerNotificationFilter(notificationFilter);
  }

  public void addNotificationFilter(NotificationFilter notificationFilterToAdd) {
    enterNotificationManager.addNotificationFilter(notificationFilterToAdd);
    exitNotificationManager.addNotificationFilter(notificationFilterToAdd);
  }

  /**
   * The same builder is registered on the exit manager as well as the enter manager.
   */
  public void registerEnterNotificationBuilder(NotificationBuilder enterNotificationBuilder) {
    enterNotificationManager.registerNotificationBuilder(enterNotificationBuilder);
    exitNotificationManager.registerNotificationBuilder(enterNotificationBuilder);
  }

  public void registerEnterNotificationTask(NotificationTask enterNotificationTask) {
    enterNotificationManager.registerNotificationTask(enterNotificationTask);
    exitNotificationManager.registerNotificationTask(enterNotificationTask);
  }

  public void enableDemoAccessibility() {
    for (NotificationManager notificationManager : notificationManagers) {
      notificationManager.enableDemoAccessibility();
    }
  }

  public void setEnterNotificationFilterListener(NotificationFilterListener enterNotificationFilterListener) {
    enterNotificationManager.setNotificationFilterListener(enterNotificationFilterListener);
    exitNotificationManager.setNotificationFilterListener(enterNotificationFilterListener);
  }

  public void disableDemoAccessibility() {
    for (NotificationManager notificationManager : notificationManagers) {
      notificationManager.disableDemoAccessibility();
    }
  }

  @Override
  public void onAppInForeground() {
    for (NotificationManager notificationManager : notificationManagers) {
      notificationManager.onAppInForeground();
    }
  }

  @Override
  public void onAppInBackground() {
    for (NotificationManager notificationManager : notificationManagers) {
      notificationManager.onAppInBackground();
    }
  }

  /**
   * Returns the live list, not a copy; later foreground or background calls replace it with a new
   * list.
   */
  List<String> getPlaceInAppActionIds() {
    return placeInAppActionIds;
  }
}
