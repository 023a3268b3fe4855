/*
 * Records Bluetooth state under subtype BLE_STATUS in one of two shapes: the adapter status with
 * an enable status, or access authorization with an ask flag.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.common.utils.bluetooth.BLE_STATUS;
import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataBleStatus extends HerowLogData {

  public static final String KEY_BLE_STATUS = "ble_status";
  public static final String KEY_BLE_ENABLE_STATUS = "ble_enable_status";
  public static final String KEY_BLE_ACCESS_AUTHORIZE = "ble_access_authorize";
  public static final String KEY_BLE_ACCESS_ASK = "ble_access_ask";

  /**
   * Defaults the enable status to ALREADY; a caller recording JUST_ENABLE must use the
   * two-argument form.
   */
  public HerowLogDataBleStatus(BLE_STATUS bleStatus) {
    this(bleStatus, BLE_ENABLE_STATUS.ALREADY);
  }

  public HerowLogDataBleStatus(BLE_STATUS bleStatus, BLE_ENABLE_STATUS enableStatus) {
    put("subtype", SUB_TYPE.BLE_STATUS);
    put(KEY_BLE_STATUS, bleStatus);
    put(KEY_BLE_ENABLE_STATUS, enableStatus);
  }

  /**
   * Writes only the two access keys, with no ble_status or ble_enable_status entry.
   */
  public HerowLogDataBleStatus(boolean isBluetoothAccessAccepted, boolean askEnable) {
    put("subtype", SUB_TYPE.BLE_STATUS);
    put(KEY_BLE_ACCESS_AUTHORIZE, isBluetoothAccessAccepted);
    put(KEY_BLE_ACCESS_ASK, askEnable);
  }

  public enum BLE_ENABLE_STATUS {
    JUST_ENABLE, ALREADY
  }

}
