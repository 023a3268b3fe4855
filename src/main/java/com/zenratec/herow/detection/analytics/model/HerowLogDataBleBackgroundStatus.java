/*
 * Records background Bluetooth consent and whether asking is enabled. It uses subtype BLE_STATUS,
 * the same subtype HerowLogDataBleStatus uses, so these entries are told apart only by their keys.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataBleBackgroundStatus extends HerowLogData {

  public static final String KEY_BLE_BACKGROUND_ACCESS_AUTHORIZE = "ble_background_access_authorize";
  public static final String KEY_BLE_BACKGROUND_ACCESS_ASK = "ble_background_access_ask";

  public HerowLogDataBleBackgroundStatus(boolean isBluetoothAccessBackgroundAccepted, boolean askEnable) {
    put("subtype", SUB_TYPE.BLE_STATUS);
    put(KEY_BLE_BACKGROUND_ACCESS_AUTHORIZE, isBluetoothAccessBackgroundAccepted);
    put(KEY_BLE_BACKGROUND_ACCESS_ASK, askEnable);
  }
}
