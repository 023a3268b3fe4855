/*
 * Wraps HerowLogDataLocation in a mobile-app log. The redirect and source setters write into that
 * data after construction.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.model.sdk.HerowContent;

public class HerowLogLocation extends HerowLog {

  /**
   * Without a user location, the data carries no user_location key.
   */
  public HerowLogLocation(HerowLogData.SUB_TYPE subtype, HerowContent content) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataLocation(subtype, content));
  }

  public HerowLogLocation(HerowLogData.SUB_TYPE subType, HerowContent content, GeographicLocation location) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataLocation(subType, content, location));
  }

  /**
   * The cast holds because both constructors install a HerowLogDataLocation; setRedirectType and
   * setFrom come from its parent class.
   */
  public void setRedirectType(HerowLogData.REDIRECT_TYPE redirectType) {
    ((HerowLogDataLocation) getData()).setRedirectType(redirectType);
  }

  public void setFrom(String from) {
    ((HerowLogDataLocation) getData()).setFrom(from);
  }
}
