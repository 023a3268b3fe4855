/*
 * Builds a mobile-app log snapshot of the last context, the last known location and the nearby
 * places, plus a screen flag. Null inputs are left out of the data, while the flag is always
 * recorded.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.herow.analytics.model.HerowLog;

import java.util.List;

public class HerowLogContext extends HerowLog {

  public HerowLogContext(Context lastContext, GeographicLocation lastKnownLocation, List<Place> nearbyPlaces, boolean screenLockedInLastMinute) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataContext(lastContext, lastKnownLocation, nearbyPlaces, screenLockedInLastMinute));
  }

}
