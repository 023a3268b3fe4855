/*
 * Builds a mobile-app log of Bluetooth state. Each constructor mirrors one HerowLogDataBleStatus
 * constructor: the status-only form records enable status ALREADY, and the boolean form records
 * access keys instead of ble_status.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.common.utils.bluetooth.BLE_STATUS;
import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogBleStatus extends HerowLog {

  public HerowLogBleStatus(BLE_STATUS bleStatus) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBleStatus(bleStatus));
  }

  public HerowLogBleStatus(BLE_STATUS bleStatus, HerowLogDataBleStatus.BLE_ENABLE_STATUS enableStatus) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBleStatus(bleStatus, enableStatus));
  }

  public HerowLogBleStatus(boolean isBluetoothAccessAccepted, boolean safeAskIfPossible) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBleStatus(isBluetoothAccessAccepted, safeAskIfPossible));
  }

}
