package com.zenratec.herow.detection.analytics.loggenerator;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;

import com.zenratec.connectplace.common.utils.dataholder.DataHolder;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.detection.analytics.model.HerowLogBucketStatus;
import com.zenratec.taskmanager.tasks.TaskManagerKt;

/**
 * Checks the app standby bucket on the background handler, once right away and then every six
 * hours. A log is sent only when the bucket name differs from the last one stored, and that stored
 * name survives restarts.
 */
public class LogGeneratorBucketStatus {

    private static final String KEY_STATUS_BUCKET = "loggenerator.bucket.status";

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours.
     */
    private final long SIX_HOURS_MS = 6 * 60 * 60 * 1000L;

    private final UsageStatsManager usageStatsManager;

    private final AnalyticsManager analyticsManager;

    private final DataHolder dataHolder;

    private String currentBucketStatus;

    private final Handler handler;
    private final Runnable bucketRunnable = new Runnable() {
        @Override
        public void run() {
            sendBucketLog();
            // The runnable reposts itself after each run, so the check keeps repeating on the
            // background handler.
            handler.postDelayed(this, SIX_HOURS_MS);
        }
    };

    public LogGeneratorBucketStatus(Context context, DataHolder dataHolder, AnalyticsManager analyticsManager) {
        this.dataHolder = dataHolder;
        this.usageStatsManager = context.getSystemService(UsageStatsManager.class);
        this.analyticsManager = analyticsManager;
        // getBucketStatus never returns an empty string, so the first check after a fresh install
        // always sends a log.
        this.currentBucketStatus = dataHolder.getString(KEY_STATUS_BUCKET, "");
        handler = TaskManagerKt.getBackgroundHandler();
        handler.post(bucketRunnable);
    }

    void sendBucketLog() {
        // If the system service is unavailable, no log is ever sent.
        if (usageStatsManager != null) {
            int appStandbyBucket = usageStatsManager.getAppStandbyBucket();
            String bucketStatus = getBucketStatus(appStandbyBucket);
            // Once the in-memory and stored names have been updated, the same bucket is not logged
            // again.
            if (!currentBucketStatus.equals(bucketStatus)) {
                HerowLogBucketStatus herowLogBucketStatus = new HerowLogBucketStatus(bucketStatus);
                analyticsManager.sendLog(herowLogBucketStatus);
                this.currentBucketStatus = bucketStatus;
                dataHolder.putString(KEY_STATUS_BUCKET , bucketStatus);
                dataHolder.apply();
            }
        }
    }


    private String getBucketStatus(int appStandbyBucket) {
        // Any bucket not listed below, including values added by later platform versions, is
        // reported as "unknown".
        String status = "unknown";
        switch (appStandbyBucket) {
            case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                status = "active";
                break;
            case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                status = "frequent";
                break;
            case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                status = "working_set";
                break;
            case UsageStatsManager.STANDBY_BUCKET_RARE:
                status = "rare";
                break;
        }
        return status;
    }

}
