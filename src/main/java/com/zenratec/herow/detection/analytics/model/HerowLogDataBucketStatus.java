/*
 * Records the reason for a bucket update under subtype BUCKET_STATUS; the reason string is stored
 * without checks.
 */
package com.zenratec.herow.detection.analytics.model;

import com.zenratec.herow.analytics.model.HerowLogData;

public class HerowLogDataBucketStatus extends HerowLogData {

  public static final String KEY_BUCKET_STATUS = "bucket_status";

  public HerowLogDataBucketStatus(String bucketUpdateReason) {
    put("subtype", HerowLogData.SUB_TYPE.BUCKET_STATUS);
    put(KEY_BUCKET_STATUS, bucketUpdateReason);
  }

}
