package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogPowerSaverStatus extends HerowLog {

  /**
   * Logs whether the power saver mode is on.
   */
  public HerowLogPowerSaverStatus(boolean powerSaverEnabled) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataPowerSaverStatus(powerSaverEnabled));
  }

}
