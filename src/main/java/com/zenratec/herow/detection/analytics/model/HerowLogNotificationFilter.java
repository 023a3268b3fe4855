/*
 * Builds an app_mobile log for a notification filter decision. The subtype, strategy name,
 * strategy type and notification all pass to the data class, which picks the fields to put.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData.SUB_TYPE;

public class HerowLogNotificationFilter extends HerowLog {

  /**
   * Content fields are added only for a HerowPlaceNotification that carries content.
   */
  public HerowLogNotificationFilter(SUB_TYPE subtype, String strategyName, HerowLogDataNotificationFilter.Type strategyType,
                                    PlaceNotification placeNotification) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataNotificationFilter(subtype, strategyName, strategyType, placeNotification));
  }

}
