/*
 * Builds a mobile-app log that records when a foreground notification appeared.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogForegroundNotificationStop extends HerowLog {

  public HerowLogForegroundNotificationStop(long apparitionTime) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataForegroundNotificationStop(apparitionTime));
  }

}
