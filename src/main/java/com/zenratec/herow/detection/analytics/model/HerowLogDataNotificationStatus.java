/*
 * Records notification status under subtype NOTIFICATION_STATUS; the status is kept as the given
 * string, not as a boolean.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataNotificationStatus extends HerowLogData {

  public static final String KEY_ARE_NOTIFICATIONS_ENABLED = "notificationStatus";

  public HerowLogDataNotificationStatus(String areNotificationsEnabled) {
    put("subtype", SUB_TYPE.NOTIFICATION_STATUS);
    put(KEY_ARE_NOTIFICATIONS_ENABLED, areNotificationsEnabled);
  }

}
