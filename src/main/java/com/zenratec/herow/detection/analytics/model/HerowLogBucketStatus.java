/*
 * Builds a mobile-app log that records the reason a bucket was updated.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLog;

public class HerowLogBucketStatus extends HerowLog {

  public HerowLogBucketStatus(String bucketUpdateReason) {
    super(TYPE.app_mobile);
    setLogData(new HerowLogDataBucketStatus(bucketUpdateReason));
  }

}
