/*
 * Builds a mobile-app log that records whether background Bluetooth access was accepted and
 * whether asking is enabled.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogBleBackgroundStatus extends HerowLog {

  public HerowLogBleBackgroundStatus(boolean isBluetoothAccessBackgroundAccepted, boolean safeAskIfPossible) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBleBackgroundStatus(isBluetoothAccessBackgroundAccepted, safeAskIfPossible));
  }
}
