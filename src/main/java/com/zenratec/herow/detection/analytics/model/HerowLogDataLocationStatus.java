/*
 * Records location settings under subtype LOCATION_STATUS: whether the network and GPS providers
 * are enabled, and the status of the coarse and fine permissions.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.common.utils.permission.PermissionStatus;
import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataLocationStatus extends HerowLogData {

  public static final String KEY_COARSE_LOCATION_PERMISSION = "coarse_location_status";
  public static final String KEY_FINE_LOCATION_PERMISSION = "fine_location_status";
  public static final String KEY_PROVIDER_GPS_ENABLED = "gps_provider_status";
  public static final String KEY_PROVIDER_NETWORK_ENABLED = "network_provider_status";

  /**
   * Gives a map holding only the subtype; the four-argument constructor starts here so that the
   * subtype is always set.
   */
  public HerowLogDataLocationStatus() {
    put("subtype", SUB_TYPE.LOCATION_STATUS);
  }

  /**
   * Calling this() first writes the subtype before the four status keys; the permission statuses
   * are stored as the PermissionStatus values themselves.
   */
  public HerowLogDataLocationStatus(boolean networkProviderEnabled, boolean gpsProviderEnabled,
                                    PermissionStatus coarseLocationStatus, PermissionStatus fineLocationStatus) {
    this();
    put(KEY_PROVIDER_NETWORK_ENABLED, networkProviderEnabled);
    put(KEY_PROVIDER_GPS_ENABLED, gpsProviderEnabled);
    put(KEY_COARSE_LOCATION_PERMISSION, coarseLocationStatus);
    put(KEY_FINE_LOCATION_PERMISSION, fineLocationStatus);
  }

}
