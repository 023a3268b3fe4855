/*
 * Wraps location status data in an app_mobile log. The constructor sets the log type through
 * super, then attaches data built from the four arguments.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.common.utils.permission.PermissionStatus;
import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogLocationStatus extends HerowLog {

  /**
   * Provider flags and permission statuses, in the data class's order.
   */
  public HerowLogLocationStatus(boolean networkProviderEnabled, boolean gpsProviderEnabled,
                                PermissionStatus coarseLocationStatus, PermissionStatus fineLocationStatus) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataLocationStatus(networkProviderEnabled, gpsProviderEnabled, coarseLocationStatus, fineLocationStatus));
  }

}
