package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogNotificationStatus extends HerowLog {

  /**
   * The status string ("granted" or "denied") is logged as given.
   */
  public HerowLogNotificationStatus(String areNotificationsEnabled) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataNotificationStatus(areNotificationsEnabled));
  }

}
