/*
 * Wraps the Wi-Fi enabled flag in an app_mobile log through the Wi-Fi status data class.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogWifiStatus extends HerowLog {

  /**
   * Logs whether Wi-Fi is enabled.
   */
  public HerowLogWifiStatus(boolean areWifiEnabled) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataWifiStatus(areWifiEnabled));
  }

}
