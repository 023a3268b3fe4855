/*
 * Builds a mobile-app log whose data records a beacon region's unique id and its three identifiers
 * under the given subtype.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.beacondetection.Region;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogBeaconRegion extends HerowLog {

  public HerowLogBeaconRegion(HerowLogData.SUB_TYPE type, Region region) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBeaconRegion(type, region));
  }

}
