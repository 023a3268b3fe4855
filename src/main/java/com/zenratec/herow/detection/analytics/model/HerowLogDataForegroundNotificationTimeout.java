package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;

/**
 * Log data giving the time of the next authorized foreground update
 */
public class HerowLogDataForegroundNotificationTimeout extends HerowLogData {

  public static final String KEY_NEXT_AUTHORIZED_UPDATE = "next_authorized_update";

  /**
   * Stores the long value as given under next_authorized_update with the FOREGROUND_TIMEOUT
   * subtype; there is no range check.
   */
  public HerowLogDataForegroundNotificationTimeout(long next_authorized_update) {
    put("subtype", SUB_TYPE.FOREGROUND_TIMEOUT);
    put(KEY_NEXT_AUTHORIZED_UPDATE, next_authorized_update);
  }
}
