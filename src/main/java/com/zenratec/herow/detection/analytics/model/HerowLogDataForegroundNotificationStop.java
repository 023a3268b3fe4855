/*
 * Records when a foreground notification appeared, under subtype FOREGROUND_UPDATE; the class is
 * visible only inside this package.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;

class HerowLogDataForegroundNotificationStop extends HerowLogData {

  public static final String KEY_APPARITION_TIME = "apparitionTime";

  public HerowLogDataForegroundNotificationStop(long apparitionTime) {
    put("subtype", SUB_TYPE.FOREGROUND_UPDATE);
    put(KEY_APPARITION_TIME, apparitionTime);
  }

}
