/*
 * Records the device context under subtype CONTEXT.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.herow.analytics.model.HerowLogData;

import java.util.List;

/**
 * Log data describing the last context, the last location, the nearby places and the screen state
 */
public class HerowLogDataContext extends HerowLogData {

  public static final String KEY_CONTEXT = "lastContext";
  public static final String KEY_LOCATION = "lastLocation";
  public static final String KEY_SCREEN_STATE = "isScreenOn";

  /**
   * Context, location and places are added only when non-null, so a call with all three null
   * yields just subtype and isScreenOn. Nearby places go through the inherited
   * enrichWithNearbyPlaces rather than a direct put.
   */
  public HerowLogDataContext(Context context, GeographicLocation geographicLocation, List<Place> listPlace, boolean isScreenOn) {
    put("subtype", HerowLogData.SUB_TYPE.CONTEXT);
    if (context != null) put(KEY_CONTEXT, context);
    if (geographicLocation != null) put(KEY_LOCATION, geographicLocation);
    if (listPlace != null) enrichWithNearbyPlaces(listPlace);
    put(KEY_SCREEN_STATE, isScreenOn);
  }

}
