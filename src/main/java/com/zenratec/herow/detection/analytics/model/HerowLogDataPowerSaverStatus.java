/*
 * Records whether power saving is enabled, under subtype POWER_SAVER_STATUS.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataPowerSaverStatus extends HerowLogData {

  public static final String KEY_POWER_SAVER_STATUS = "power_saver_status";

  public HerowLogDataPowerSaverStatus(boolean powerSaverEnabled) {
    put("subtype", SUB_TYPE.POWER_SAVER_STATUS);
    put(KEY_POWER_SAVER_STATUS, powerSaverEnabled);
  }

}
