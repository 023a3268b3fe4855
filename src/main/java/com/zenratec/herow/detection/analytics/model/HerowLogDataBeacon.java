/*
 * Fills a log map describing beacons in one of two shapes. The first is a beacons_around list
 * alone. The second is a given subtype with the matched content and its beacon, plus an optional
 * list of beacons around. Entries go into the object itself through put, and HerowLogUtils turns
 * beacon lists into log form.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.model.HerowLogDataContent;
import com.zenratec.herow.analytics.model.HerowLogUtils;
import com.zenratec.herow.model.sdk.HerowContent;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Log data describing a beacon and the beacons around
 */
public class HerowLogDataBeacon extends HerowLogDataContent {

  public static final String BEACONS_AROUND = "beacons_around";
  public static final String BEACON         = "beacon";

  /**
   * Always writes subtype BEACONS_AROUND; a null collection leaves that as the only entry.
   */
  public HerowLogDataBeacon(Collection<Beacon> beaconCollection) {
    put("subtype", HerowLogData.SUB_TYPE.BEACONS_AROUND);
    if (beaconCollection != null) {
      put(BEACONS_AROUND, HerowLogUtils.getBeaconsAround(beaconCollection));
    }
  }

  /**
   * Each part is optional: with null content and a null list, the map holds only the subtype.
   */
  public HerowLogDataBeacon(HerowLogData.SUB_TYPE subtype, HerowContent herowContent, List<Beacon> beaconsAround) {
    put("subtype", subtype);
    if (herowContent != null) convertBeaconInformationToLog(herowContent, this);
    if (beaconsAround != null) put(BEACONS_AROUND, HerowLogUtils.getBeaconsAround(beaconsAround));
  }

  /**
   * Adds nothing unless the content has information and its place is a Beacon. A content whose
   * place is any other type is skipped without error.
   */
  private void convertBeaconInformationToLog(HerowContent herowContent, HashMap<String, Object> log) {
    if (herowContent.hasInformation() && herowContent.getPlace() instanceof Beacon) {
      HerowLogUtils.convertHerowContentToLog(herowContent, log);
      log.put(BEACON, HerowLogUtils.convertBeaconToLogBeaconAround((Beacon) herowContent.getPlace()));
    }
  }

}
