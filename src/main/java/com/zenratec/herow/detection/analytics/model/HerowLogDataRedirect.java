/*
 * Records a redirect under subtype REDIRECT, built either from a content item or from a push
 * notification. Both paths set redirect_type, from and an optional lastContext. The setters are
 * public, so callers can change these values after construction; each put replaces the earlier
 * value under that key.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.model.HerowLogUtils;
import com.zenratec.herow.detection.bridge.HerowPushNotification;
import com.zenratec.herow.model.sdk.HerowContent;

/**
 * Log data describing a redirect, with the content or push notification behind it
 */
public class HerowLogDataRedirect extends HerowLogData {

  public static final String KEY_CONTEXT = "lastContext";

  /**
   * Adds no entries, not even the subtype; callers fill the map through the public methods.
   */
  public HerowLogDataRedirect() {}

  /**
   * Writes redirect_type and from before the content fields, and adds lastContext only when a
   * context is given.
   */
  public HerowLogDataRedirect(HerowContent herowContent, REDIRECT_TYPE redirectType, String from, Context context) {
    put("subtype", SUB_TYPE.REDIRECT);
    setRedirectType(redirectType);
    setFrom(from);
    convertHerowContentToLog(herowContent);
    if (context != null) {
      put(KEY_CONTEXT, context);
    }
  }

  /**
   * Campaign keys are written only when the notification has a campaign; pushNotification itself
   * is dereferenced, so it must not be null.
   */
  public HerowLogDataRedirect(HerowPushNotification pushNotification, REDIRECT_TYPE redirectType, String from, Context context) {
    put("subtype", SUB_TYPE.REDIRECT);
    setRedirectType(redirectType);
    setFrom(from);
    if (context != null) {
      put(KEY_CONTEXT, context);
    }
    put("place_id", pushNotification.getPushId());
    put("url", pushNotification.getUri());
    put("techno_type", pushNotification.getType());
    if (pushNotification.getCampaign() != null) {
      put("campaign_id", pushNotification.getCampaign().getId());
      put("campaign_name", pushNotification.getCampaign().getName());
    }
  }

  /**
   * Delegates to HerowLogUtils, which writes the content fields into this map.
   */
  public void convertHerowContentToLog(HerowContent herowContent) {
    HerowLogUtils.convertHerowContentToLog(herowContent, this);
  }

  public void setRedirectType(REDIRECT_TYPE redirectType) {
    put("redirect_type", redirectType);
  }

  public void setFrom(String from) {
    put("from", from);
  }
}
