/*
 * Wraps a push notification event in an app_mobile log. The subtype and push are passed unchanged
 * to the data class set as its data.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData.SUB_TYPE;
import com.zenratec.herow.detection.bridge.HerowPushNotification;

public class HerowLogPush extends HerowLog {

  /**
   * pushNotification must be non-null.
   */
  public HerowLogPush(SUB_TYPE subtype, HerowPushNotification pushNotification) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataPush(subtype, pushNotification));
  }

}
