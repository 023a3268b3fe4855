/*
 * Records a notification filter decision: the strategy's name and type under the caller's subtype,
 * plus the content of the notification when it has any.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.model.HerowLogUtils;
import com.zenratec.herow.model.herow.HerowPlaceNotification;
import com.zenratec.herow.model.sdk.HerowContent;

/**
 * Log data describing a notification filter strategy and the notification it applies to
 */
public class HerowLogDataNotificationFilter extends HerowLogData {

  public static final String STRATEGY_NAME = "strategyName";
  public static final String STRATEGY_TYPE = "strategyType";

  /**
   * Content details are added only for a HerowPlaceNotification with non-null content. instanceof
   * is false for null, so a null placeNotification yields just the subtype and the two strategy
   * entries.
   */
  public HerowLogDataNotificationFilter(SUB_TYPE subtype, String strategyName, Type strategyType, PlaceNotification placeNotification) {
    put("subtype", subtype);
    put(STRATEGY_NAME, strategyName);
    put(STRATEGY_TYPE, strategyType);
    if (placeNotification instanceof HerowPlaceNotification) {
      HerowContent herowContent = ((HerowPlaceNotification) placeNotification).getHerowContent();
      if (herowContent != null) {
        HerowLogUtils.convertHerowContentToLog(herowContent, this);
      }
    }
  }

  /**
   * These values are what gets stored under strategyType.
   */
  public enum Type {
    CREATE, DELETE
  }
}
