/*
 * Copies a push notification's fields into a log map under a caller-chosen subtype.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.detection.bridge.HerowPushNotification;

/**
 * Log data carrying the id, url, type and campaign of a push notification
 */
public class HerowLogDataPush extends HerowLogData {

  /**
   * pushNotification is read at once, so it must not be null. Campaign id and name are written
   * only when a campaign is present; otherwise the map holds just the subtype and three push keys.
   */
  public HerowLogDataPush(SUB_TYPE subtype, HerowPushNotification pushNotification) {
    put("subtype", subtype);
    put("push_id", pushNotification.getPushId());
    put("url", pushNotification.getUri());
    put("techno_type", pushNotification.getType());
    if (pushNotification.getCampaign() != null) {
      put("campaign_id", pushNotification.getCampaign().getId());
      put("campaign_name", pushNotification.getCampaign().getName());
    }
  }
}
