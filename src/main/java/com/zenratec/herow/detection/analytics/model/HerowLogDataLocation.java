/*
 * Records a location event under a caller-chosen subtype. It holds the content details and
 * coordinates of a matched geographic place, and optionally the user's location.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.analytics.model.HerowLogDataContent;
import com.zenratec.herow.analytics.model.HerowLogUtils;
import com.zenratec.herow.model.sdk.HerowContent;

import java.util.HashMap;

/**
 * Log data describing a geographic place and the user location
 */
public class HerowLogDataLocation extends HerowLogDataContent {

  public static final String LOCATION = "location";
  public static final String USER_LOCATION = "user_location";

  public HerowLogDataLocation(HerowLogData.SUB_TYPE subType, HerowContent herowContent) {
    // Passes a null user location, so no user_location key is written.
    this(subType, herowContent, null);
  }

  public HerowLogDataLocation(HerowLogData.SUB_TYPE subType, HerowContent herowContent, GeographicLocation userLocation) {
    put("subtype", subType);
    if (herowContent != null) convertLocationInformationToLog(herowContent);
    if (userLocation != null) {
      put(USER_LOCATION, userLocation);
    }
  }

  /**
   * Only content that has information and whose place is a GeographicPlaceLocation adds entries;
   * any other place adds nothing. Coordinates sit in their own nested map: a place at latitude
   * 48.85 and longitude 2.35 gives location {"lat": 48.85, "lng": 2.35}. Distance and radius are
   * written beside it at the top level.
   */
  private void convertLocationInformationToLog(HerowContent herowContent) {
    if (herowContent.hasInformation() && (herowContent.getPlace() instanceof GeographicPlaceLocation)) {
      HerowLogUtils.convertHerowContentToLog(herowContent, this);
      GeographicPlaceLocation placeInformation = ((GeographicPlaceLocation) herowContent.getPlace());
      if (placeInformation != null) {
        HashMap<String, Object> location = new HashMap<String, Object>();
        location.put("lat", placeInformation.geographicLocation.latitude());
        location.put("lng", placeInformation.geographicLocation.longitude());
        put(LOCATION, location);

        put("distance", placeInformation.distanceToLastLocation());
        put("radius", placeInformation.radius);
      }
    }
  }

}
