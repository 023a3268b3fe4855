/*
 * Records whether Wi-Fi is enabled, under subtype WIFI_STATUS and the key wifiStatus.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataWifiStatus extends HerowLogData {

  public static final String KEY_ARE_WIFI_ENABLED = "wifiStatus";

  public HerowLogDataWifiStatus(boolean areWifiEnabled) {
    put("subtype", SUB_TYPE.WIFI_STATUS);
    put(KEY_ARE_WIFI_ENABLED, areWifiEnabled);
  }

}
