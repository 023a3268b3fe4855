/*
 * Records a beacon region under a caller-chosen subtype, turning each identifier into a string.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.beacondetection.Region;
import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataBeaconRegion extends HerowLogData {

  public static final String UUID       = "uuid";
  public static final String MAJOR      = "major";
  public static final String MINOR      = "minor";
  public static final String UNIQUE_ID  = "unique_id";

  /**
   * beaconRegion is dereferenced at once, so it must not be null. Missing identifiers become empty
   * strings: a region with only id1 set yields major "" and minor "", so all four keys are still
   * present.
   */
  public HerowLogDataBeaconRegion(HerowLogData.SUB_TYPE subtype, Region beaconRegion) {
    put("subtype", subtype);
    put(UNIQUE_ID, beaconRegion.getUniqueId());
    put(UUID, (beaconRegion.getId1() == null) ? "" : beaconRegion.getId1().toString());
    put(MAJOR, (beaconRegion.getId2() == null) ? "" : beaconRegion.getId2().toString());
    put(MINOR, (beaconRegion.getId3() == null) ? "" : beaconRegion.getId3().toString());
  }

}
