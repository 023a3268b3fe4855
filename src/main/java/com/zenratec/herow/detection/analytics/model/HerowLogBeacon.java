/*
 * Wraps beacon log data in a mobile-app log. Each constructor passes TYPE.app_mobile to the
 * parent, then installs a HerowLogDataBeacon built from its arguments. The two setters write into
 * that installed data, so they depend on a constructor having set it first.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.model.sdk.HerowContent;

import java.util.Collection;
import java.util.List;

public class HerowLogBeacon extends HerowLog {
  /**
   * Takes no subtype: the data is always tagged BEACONS_AROUND and holds only the list of beacons.
   */
  public HerowLogBeacon(Collection<Beacon> beaconCollection) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBeacon(beaconCollection));
  }

  public HerowLogBeacon(HerowLogData.SUB_TYPE subtype, HerowContent content) {
    // Delegates with a null list, so the data gets no beacons_around entry.
    this(subtype, content, null);
  }

  public HerowLogBeacon(HerowLogData.SUB_TYPE subtype, HerowContent content, List<Beacon> beaconsAround) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBeacon(subtype, content, beaconsAround));
  }

  /**
   * The cast holds because every constructor installs a HerowLogDataBeacon; that class does not
   * declare setRedirectType, so the method is inherited.
   */
  public void setRedirectType(HerowLogData.REDIRECT_TYPE redirectType) {
    ((HerowLogDataBeacon) getData()).setRedirectType(redirectType);
  }

  public void setFrom(String from) {
    ((HerowLogDataBeacon) getData()).setFrom(from);
  }
}
