/*
 * Process-wide holder of geo detection settings, some read from app resources and the rest
 * persisted in CacheManager under the keys below. Creating the singleton enqueues
 * GeoDetectionParameterInitTask, whose initialize loads resources and cached values, pushes the
 * background and foreground location-allowed states, then marks the instance ready and wakes
 * waiters. Only the three resource-backed getters and the two location-allowed setters block on
 * that readiness; the other getters return built-in defaults until initialize has run. Setters
 * clamp to minimums and persist to the cache (the location flags also push a new state) only when
 * the argument differs from the stored value.
 */
package com.zenratec.connectplace.geodetection.init;

import android.content.Context;
import android.content.res.Resources;

import com.zenratec.cachemanager.CacheManager;
import com.zenratec.connectplace.geodetection.R;
import com.zenratec.connectplace.geodetection.fuse.FuseLocationsManager;
import com.zenratec.connectplace.geodetection.location.state.BackgroundLocationAllowed;
import com.zenratec.connectplace.geodetection.location.state.ForegroundLocationAllowed;
import com.zenratec.taskmanager.states.StateManager;
import com.zenratec.taskmanager.tasks.TaskFlowKt;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Geo detection parameter.
 */
public final class GeoDetectionParameter {
  /**
   * Cache keys; each setter and reset write the matching key, and initialize reads it back.
   */
  private final static String KEY_UPDATE_INTERVAL_IN_MILLISECONDS = "GeoDetectionParameter.UPDATE_INTERVAL_IN_MILLISECONDS";

  private final static String KEY_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = "GeoDetectionParameter.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS";

  private final static String KEY_LOCATION_IN_FOREGROUND = "GeoDetectionParameter.LOCATION_IN_FOREGROUND";
  private final static String KEY_LOCATION_IN_BACKGROUND = "GeoDetectionParameter.LOCATION_IN_BACKGROUND";

  private final static String KEY_RADIUS_TO_FETCH_GEOFENCE = "GeoDetectionParameter.RADIUS_TO_FETCH_GEOFENCE";

  private final static String KEY_SECURITY_DISTANCE_TO_RENEW_FETCH = "GeoDetectionParameter.SECURITY_DISTANCE_TO_RENEW_FETCH";

  private final static String KEY_TIME_TO_RENEW_FETCH = "GeoDetectionParameter.TIME_TO_RENEW_FETCH";

  private final static String KEY_SECURITY_DISTANCE = "GeoDetectionParameter.SECURITY_DISTANCE";

  /**
   * Fallbacks used before initialize, when the cache has no entry, and by reset.
   */
  private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 20000; // 20 seconds
  private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000; // 5 seconds
  private static final int RADIUS_TO_FETCH_GEOFENCE = 60000;
  private static final int SECURITY_DISTANCE_TO_RENEW_FETCH = 250; // 250 meters
  /**
   * 1 * 60 * 60 * 1000 = 3,600,000 ms.
   */
  private static final long TIME_TO_RENEW_FETCH = 1 * 60 * 60 * 1000;// hour
  private static final int SECURITY_DISTANCE = 200; // 200 meters

  /**
   * Singleton instance
   */
  public static final GeoDetectionParameter INSTANCE = new GeoDetectionParameter();

  /**
   * Monitor and flag for waitIfNeed; false until initialize finishes.
   */
  private final AtomicBoolean ready = new AtomicBoolean(false);
  /**
   * Starts true and is only ever set to true, so initialize always calls notifyAll.
   */
  private final AtomicBoolean someWaiting = new AtomicBoolean(true);

  /**
   * Replaced by the resource value in initialize when resources are available.
   */
  private int foregroundNotificationTimeOut = 300000; // 5 minutes

  private boolean deleteIntentActive = false;
  private boolean foregroundNotificationActive = false;


  private long updateIntervalInMs = UPDATE_INTERVAL_IN_MILLISECONDS;
  private long fastestUpdateIntervalInMs = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS;
  private boolean locationInForegroundEnabled = false;
  private boolean locationInBackgroundEnabled = false;
  private int radiusToFetchGeofence = RADIUS_TO_FETCH_GEOFENCE;
  private int securityDistanceToRenewFetch = SECURITY_DISTANCE_TO_RENEW_FETCH;
  /**
   * Distance before a refetch: radius minus the security margin, floored at 50. Defaults give
   * max(50, 60000 - 250) = 59750; every place that changes either input recomputes it.
   */
  private int distanceToRenewFetch = Math.max(50, radiusToFetchGeofence - securityDistanceToRenewFetch);
  private long timeToRenewFetch = TIME_TO_RENEW_FETCH;
  private int securityDistance = SECURITY_DISTANCE;


  private GeoDetectionParameter() {
    // The task runs initialize later through the task manager, so ready stays false until then.
    TaskFlowKt.taskFlow(new GeoDetectionParameterInitTask()).enqueue();
  }

  /**
   * Waits until initialize() has been called.
   */
  private void waitIfNeed() {
    synchronized (ready) {
      // The loop re-checks after every wakeup; an exception from wait is swallowed and the loop
      // repeats, so the caller keeps waiting until initialize completes.
      while (!ready.get()) {
        someWaiting.set(true);
        try {
          ready.wait();
        } catch (final Exception e) {
        }
      }
    }
  }

  /**
   * Initialize.
   *
   * @param context the context
   */
  void initialize(final Context context) {
    final Resources resources = context.getResources();

    // Without resources the three notification fields keep their defaults.
    if (resources != null) {
      foregroundNotificationTimeOut = resources.getInteger(R.integer.foreground_notification_timeout);
      foregroundNotificationActive = resources.getBoolean(R.bool.is_foreground_notification_active);
      deleteIntentActive = resources.getBoolean(R.bool.is_delete_intent_active);
    }
    final CacheManager cacheManager = CacheManager.Companion.getINSTANCE();
    updateIntervalInMs = cacheManager.getLong(KEY_UPDATE_INTERVAL_IN_MILLISECONDS, UPDATE_INTERVAL_IN_MILLISECONDS);
    fastestUpdateIntervalInMs = cacheManager.getLong(KEY_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS, FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
    locationInForegroundEnabled = cacheManager.getBoolean(KEY_LOCATION_IN_FOREGROUND, false);
    locationInBackgroundEnabled = cacheManager.getBoolean(KEY_LOCATION_IN_BACKGROUND, false);
    radiusToFetchGeofence = cacheManager.getInt(KEY_RADIUS_TO_FETCH_GEOFENCE, RADIUS_TO_FETCH_GEOFENCE);
    securityDistanceToRenewFetch = cacheManager.getInt(KEY_SECURITY_DISTANCE_TO_RENEW_FETCH, SECURITY_DISTANCE_TO_RENEW_FETCH);
    // Recomputed from the freshly loaded values, since the field initializer used the constants.
    distanceToRenewFetch = Math.max(50, radiusToFetchGeofence - securityDistanceToRenewFetch);
    timeToRenewFetch = cacheManager.getLong(KEY_TIME_TO_RENEW_FETCH, TIME_TO_RENEW_FETCH);
    securityDistance = cacheManager.getInt(KEY_SECURITY_DISTANCE, SECURITY_DISTANCE);

    // Pushed before ready is set, so both states exist before any blocked location setter can
    // change the flags.
    StateManager.INSTANCE.pushState(new BackgroundLocationAllowed(locationInBackgroundEnabled));
    StateManager.INSTANCE.pushState(new ForegroundLocationAllowed(locationInForegroundEnabled));

    // Fields are written before this block and waiters read them after re-acquiring the same lock,
    // so they see the loaded values.
    synchronized (ready) {
      ready.set(true);
      if (someWaiting.get()) {
        ready.notifyAll();
      }
    }
  }

  /**
   * Returns the foreground notification time out in milliseconds.
   */
  public int foregroundNotificationTimeOut() {
    waitIfNeed();
    return foregroundNotificationTimeOut;
  }

  /**
   * Returns whether the delete intent is active or not.
   */
  public boolean deleteIntentActive() {
    waitIfNeed();
    return deleteIntentActive;
  }

  /**
   * Returns whether the foreground notification is active or not.
   */
  public boolean foregroundNotificationActive() {
    waitIfNeed();
    return foregroundNotificationActive;
  }

  /**
   * Does not wait for initialize; before it runs this returns the default or the last value set.
   */
  public long updateIntervalInMs() {
    return updateIntervalInMs;
  }

  public void setUpdateIntervalInMs(final long updateIntervalInMs) {
    if (this.updateIntervalInMs != updateIntervalInMs) {
      // The change check uses the raw argument, while the stored value is clamped to at least 1
      // ms; 0 stores 1.
      this.updateIntervalInMs = Math.max(1, updateIntervalInMs);
      CacheManager.Companion.getINSTANCE().putLong(KEY_UPDATE_INTERVAL_IN_MILLISECONDS, this.updateIntervalInMs);
    }
  }

  public long fastestUpdateIntervalInMs() {
    return fastestUpdateIntervalInMs;
  }

  public void setFastestUpdateIntervalInMs(final long fastestUpdateIntervalInMs) {
    if (this.fastestUpdateIntervalInMs != fastestUpdateIntervalInMs) {
      this.fastestUpdateIntervalInMs = Math.max(1, fastestUpdateIntervalInMs);
      CacheManager.Companion.getINSTANCE().putLong(KEY_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS, this.fastestUpdateIntervalInMs);
    }
  }

  public boolean locationInBackgroundEnabled() {
    return this.locationInBackgroundEnabled;
  }

  public void setLocationInBackgroundEnabled(final boolean locationInBackgroundEnabled) {
    // Blocks until initialize has run, so the comparison is against the loaded flag and the pushed
    // state follows the one initialize pushed.
    waitIfNeed();
    if (this.locationInBackgroundEnabled != locationInBackgroundEnabled) {
      this.locationInBackgroundEnabled = locationInBackgroundEnabled;
      CacheManager.Companion.getINSTANCE().putBoolean(KEY_LOCATION_IN_BACKGROUND, this.locationInBackgroundEnabled);
      StateManager.INSTANCE.pushState(new BackgroundLocationAllowed(this.locationInBackgroundEnabled));
    }
  }

  public boolean locationInForegroundEnabled() {
    return this.locationInForegroundEnabled;
  }

  public void setLocationInForegroundEnabled(final boolean locationInForegroundEnabled) {
    // Same waiting, persistence and state push as the background setter.
    waitIfNeed();
    if (this.locationInForegroundEnabled != locationInForegroundEnabled) {
      this.locationInForegroundEnabled = locationInForegroundEnabled;
      CacheManager.Companion.getINSTANCE().putBoolean(KEY_LOCATION_IN_FOREGROUND, this.locationInForegroundEnabled);
      StateManager.INSTANCE.pushState(new ForegroundLocationAllowed(this.locationInForegroundEnabled));
    }
  }

  public int radiusToFetchGeofence() {
    return this.radiusToFetchGeofence;
  }

  public void setRadiusToFetchGeofence(final int radiusToFetchGeofence) {
    if (this.radiusToFetchGeofence != radiusToFetchGeofence) {
      // Clamped to at least 500, then the renew distance follows: 300 becomes 500 and, with the
      // 250 default margin, distanceToRenewFetch = 250.
      this.radiusToFetchGeofence = Math.max(500, radiusToFetchGeofence);
      this.distanceToRenewFetch = Math.max(50, this.radiusToFetchGeofence - this.securityDistanceToRenewFetch);
      CacheManager.Companion.getINSTANCE().putInt(KEY_RADIUS_TO_FETCH_GEOFENCE, this.radiusToFetchGeofence);
    }
  }

  public int securityDistanceToRenewFetch() {
    return securityDistanceToRenewFetch;
  }

  public void setSecurityDistanceToRenewFetch(final int securityDistanceToRenewFetch) {
    if (this.securityDistanceToRenewFetch != securityDistanceToRenewFetch) {
      // Margin floored at 50; a margin of 600 with radius 500 gives max(50, -100) = 50.
      this.securityDistanceToRenewFetch = Math.max(50, securityDistanceToRenewFetch);
      this.distanceToRenewFetch = Math.max(50, this.radiusToFetchGeofence - this.securityDistanceToRenewFetch);
      CacheManager.Companion.getINSTANCE().putInt(KEY_SECURITY_DISTANCE_TO_RENEW_FETCH, this.securityDistanceToRenewFetch);
    }
  }

  public int distanceToRenewFetch() {
    return distanceToRenewFetch;
  }

  public long timeToRenewFetch() {
    return timeToRenewFetch;
  }

  public void setTimeToRenewFetch(final long timeToRenewFetch) {
    if (this.timeToRenewFetch != timeToRenewFetch) {
      // Floor of 10 minutes (600,000 ms); 60,000 is stored as 600,000.
      this.timeToRenewFetch = Math.max(10 * 60 * 1000, timeToRenewFetch);
      CacheManager.Companion.getINSTANCE().putLong(KEY_TIME_TO_RENEW_FETCH, this.timeToRenewFetch);
    }
  }

  public int securityDistance() {
    return securityDistance;
  }

  public void setSecurityDistance(final int securityDistance) {
    if (this.securityDistance != securityDistance) {
      // Floored at 50; 20 is stored as 50.
      this.securityDistance = Math.max(50, securityDistance);
      CacheManager.Companion.getINSTANCE().putInt(KEY_SECURITY_DISTANCE, this.securityDistance);
    }
  }

  /**
   * Reset all parameters to default values.
   */
  public void reset() {
    // Restores defaults in memory and in the cache; unlike the location setters it pushes no
    // location-allowed state and leaves ready unchanged.
    foregroundNotificationTimeOut = 300000; // 5 minutes

    // These two flags and the timeout have no cache key, so they are reset in memory only.
    deleteIntentActive = false;
    foregroundNotificationActive = false;
    updateIntervalInMs = UPDATE_INTERVAL_IN_MILLISECONDS;
    fastestUpdateIntervalInMs = FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS;
    locationInForegroundEnabled = false;
    locationInBackgroundEnabled = false;
    radiusToFetchGeofence = RADIUS_TO_FETCH_GEOFENCE;
    securityDistanceToRenewFetch = SECURITY_DISTANCE_TO_RENEW_FETCH;
    distanceToRenewFetch = Math.max(50, radiusToFetchGeofence - securityDistanceToRenewFetch);
    timeToRenewFetch = TIME_TO_RENEW_FETCH;
    securityDistance = SECURITY_DISTANCE;

    CacheManager.Companion.getINSTANCE().putLong(KEY_UPDATE_INTERVAL_IN_MILLISECONDS, updateIntervalInMs);
    CacheManager.Companion.getINSTANCE().putLong(KEY_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS, fastestUpdateIntervalInMs);
    CacheManager.Companion.getINSTANCE().putBoolean(KEY_LOCATION_IN_BACKGROUND, locationInBackgroundEnabled);
    CacheManager.Companion.getINSTANCE().putBoolean(KEY_LOCATION_IN_FOREGROUND, locationInForegroundEnabled);
    CacheManager.Companion.getINSTANCE().putInt(KEY_RADIUS_TO_FETCH_GEOFENCE, radiusToFetchGeofence);
    CacheManager.Companion.getINSTANCE().putInt(KEY_SECURITY_DISTANCE_TO_RENEW_FETCH, securityDistanceToRenewFetch);
    CacheManager.Companion.getINSTANCE().putLong(KEY_TIME_TO_RENEW_FETCH, timeToRenewFetch);
    CacheManager.Companion.getINSTANCE().putInt(KEY_SECURITY_DISTANCE, securityDistance);
  }

  public void setFuseMaximumAuthorizedUpdates(final int maxAuthorizedUpdates) {
    // Passed straight to FuseLocationsManager; not stored or persisted here.
    FuseLocationsManager.INSTANCE.setMaxAuthorizedUpdates(maxAuthorizedUpdates);
  }

  @Override
  public boolean equals(final Object o) {
    // Identity only, as the private constructor allows just the one instance.
    return this == o;
  }
}
