package com.zenratec.herow.asyncTask.sdk;

import android.util.Log;

import com.zenratec.connectplace.common.utils.Reset;
import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.herow.model.sdk.HerowSdkSetup;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Store the update status of the SDK configuration.
 */
public class HerowSdkSynchroStatus implements Reset {
  /**
   * Keys in the DataHolder under which the last applied setup is persisted.
   */
  private static final String TAG = "HerowSdkSynchroStatus";

  static final String LAST_UPDATE = "com.zenratec.lastUpdate";
  static final String NEXT_UPDATE = "com.zenratec.nextUpdate";
  static final String MODIFIED_DATE = "com.zenratec.modifiedDate";
  static final String CURRENT_VERSION_NAME = "com.zenratec.currentVersionName";
  static final String DEFAULT_LANG = "com.zenratec.defaultLang";

  private final DataHolder dataHolder;
  private long nextUpdateTime;
  private long nextRefreshTime;
  private long lastUpdateTime;
  private Date modifiedDate;
  private String currentVersionName;
  private String defaultLang;
  private AtomicBoolean workInProgress;
  private AtomicBoolean isLoaded;

  /**
   * Instantiates a new Herow sdk synchro status.
   *
   * @param dataHolder the data holder
   */
  public HerowSdkSynchroStatus(DataHolder dataHolder) {
    this.dataHolder = dataHolder;
    this.workInProgress = new AtomicBoolean();
    isLoaded = new AtomicBoolean();
    load();
  }

  /**
   * Gets next update time.
   *
   * @return the next update time
   */
  public long getNextUpdateTime() {
    return nextUpdateTime;
  }

  /**
   * Gets last update time.
   *
   * @return the last update time
   */
  public long getLastUpdateTime() {
    return lastUpdateTime;
  }

  /**
   * Gets modified date.
   *
   * @return the modified date
   */
  public Date getModifiedDate() {
    return modifiedDate;
  }

  /**
   * Gets current version name.
   *
   * @return the current version name
   */
  public String getCurrentVersionName() {
    return currentVersionName;
  }

  /**
   * Gets default lang.
   *
   * @return the default lang
   */
  public String getDefaultLang() {
    return defaultLang;
  }

  /**
   * Missing keys fall back to 0 or "", so a fresh install has nextUpdateTime 0 and a modified date
   * of epoch zero. That makes isTimeToUpdate true and isDifferent true for any setup with another
   * date.
   */
  private void load() {
    nextUpdateTime = dataHolder.getLong(NEXT_UPDATE, 0);
    lastUpdateTime = dataHolder.getLong(LAST_UPDATE, 0);
    modifiedDate = new Date(dataHolder.getLong(MODIFIED_DATE, 0));
    currentVersionName = dataHolder.getString(CURRENT_VERSION_NAME, "");
    defaultLang = dataHolder.getString(DEFAULT_LANG, "");
  }

  /**
   * Is time to update boolean.
   *
   * @return the boolean
   */
  public boolean isTimeToUpdate() {
    // A stored 0 means never synchronized or reset, and always counts as due.
    boolean isTimeToUpdate = (nextUpdateTime < System.currentTimeMillis()) || (nextUpdateTime == 0);
    Log.d(TAG, "currentTime: " + System.currentTimeMillis());
    Log.d(TAG, "nextUpdateTime: " + nextUpdateTime);
    Log.d(TAG, "isTimeToUpdate: " + isTimeToUpdate);
    return isTimeToUpdate;
  }

  /**
   * Is time to refresh boolean.
   *
   * @return the boolean
   */
  public boolean isTimeToRefresh() {
    // nextRefreshTime is never saved or loaded, so after a restart it is 0 and the first check is
    // due.
    boolean isTimeToUpdate = (nextRefreshTime < System.currentTimeMillis()) || (nextRefreshTime == 0);
    Log.d(TAG, "isTimeToRefresh: " + nextRefreshTime);
    // Unlike isTimeToUpdate, a refresh is refused while a synchro is running.
    return isTimeToUpdate && !isWorkInProgress();
  }

  /**
   * Is work in progress boolean.
   *
   * @return the boolean
   */
  public boolean isWorkInProgress() {
    return workInProgress.get();
  }

  /**
   * Work is in progress.
   */
  public void workIsInProgress() {
    workInProgress.set(true);
  }

  /**
   * Work is finished.
   */
  public void workIsFinished() {
    workInProgress.set(false);
  }

  /**
   * Is different boolean.
   *
   * @param sdkSetupConfig the sdk setup config
   * @return the boolean
   */
  public boolean isDifferent(HerowSdkSetup sdkSetupConfig) {
    // Only the modified dates are compared. The argument's modified date must not be null.
    boolean isDifferent = !sdkSetupConfig.getModifiedDate().equals(getModifiedDate());
    Log.d(TAG, "isDifferent: " + isDifferent);
    return isDifferent;
  }

  /**
   * Update.
   *
   * @param sdkSetupConfig the sdk setup config
   */
  public void update(HerowSdkSetup sdkSetupConfig) {
    if (isDifferent(sdkSetupConfig)) {
      defaultLang = sdkSetupConfig.getDefaultLang();
      // Scheduled one second early, e.g. a next scheduling time of 10000 ms gives 9000 ms, so the
      // check comes just before the server's time.
      nextUpdateTime = sdkSetupConfig.getNextSchedulingTime() - 1000;
      lastUpdateTime = System.currentTimeMillis();
      modifiedDate = sdkSetupConfig.getModifiedDate();
      currentVersionName = sdkSetupConfig.getName();
      save();
    }
    // Moves on every response even when the setup is unchanged. nextUpdateTime only moves, and is
    // only saved, when the modified date differs.
    nextRefreshTime = sdkSetupConfig.getNextSchedulingTime() - 1000;
    workInProgress.set(false);
    isLoaded.set(true);
  }

  /**
   * Is loaded boolean.
   *
   * @return the boolean
   */
  public boolean isLoaded() {
    return isLoaded.get();
  }

  private void save() {
    dataHolder.putLong(NEXT_UPDATE, nextUpdateTime);
    dataHolder.putLong(LAST_UPDATE, lastUpdateTime);
    dataHolder.putLong(MODIFIED_DATE, modifiedDate.getTime());
    dataHolder.putString(CURRENT_VERSION_NAME, currentVersionName);
    dataHolder.putString(DEFAULT_LANG, defaultLang);
    dataHolder.apply();
  }

  /**
   * The zeros are saved, so the next synchro sends no If-Modified-Since header and is due at once.
   */
  @Override public void reset() {
    nextUpdateTime = 0L;
    lastUpdateTime = 0L;
    modifiedDate = new Date(0L);
    currentVersionName = null;
    defaultLang = null;
    isLoaded.set(false);
    workInProgress.set(false);
    save();
  }
}
