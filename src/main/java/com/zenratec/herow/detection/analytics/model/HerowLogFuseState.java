package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogFuseState extends HerowLog {

  /**
   * The three fuse values are passed to the data class unchanged.
   */
  public HerowLogFuseState(int maxAuthorizedUpdates, long currentUpdatesTimer, long newAuthorisedTimestamp) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataFuseState(maxAuthorizedUpdates, currentUpdatesTimer, newAuthorisedTimestamp));
  }

}
