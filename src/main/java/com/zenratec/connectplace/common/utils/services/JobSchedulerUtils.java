/*
 * Static helpers that schedule and cancel Android JobScheduler jobs. Each launch overload ends in
 * the five-argument form, which fills in zero latency and an empty PersistableBundle where none is
 * given. That form builds a JobInfo for the named class in the caller's package and hands it to
 * the system scheduler. Jobs are keyed by jobId, so cancelJobScheduler needs the same id that was
 * used to launch the job.
 */
package com.zenratec.connectplace.common.utils.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.zenratec.connectplace.common.utils.Logger;

public class JobSchedulerUtils {

    private static final String TAG = "JobSchedulerUtils";

    /**
     * The component is built from the context's package name and cls's class name, so cls must be
     * a job service of the calling app; minimunLatencyTimer is in milliseconds.
     */
    public static void launchJobScheduler(Context context, Class<?> cls, int jobId, int minimunLatencyTimer, PersistableBundle persistableBundle) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        JobInfo.Builder job = new JobInfo.Builder(jobId,
                new ComponentName(context.getPackageName(), cls.getName()));
        // Each job launched here waits for an unmetered network as well as for the minimum latency
        // before it may run.
        job.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        job.setMinimumLatency(minimunLatencyTimer);
        job.setExtras(persistableBundle);

        // Schedule the job
        if (jobScheduler != null) {
            // Reached only when the scheduler service exists; with a null service the job is
            // dropped silently.
            int result = jobScheduler.schedule(job.build());
            // schedule returns a positive result on success; a zero or negative result is only
            // logged at debug level and is not reported to the caller.
            if (result <= 0) {
                Logger.d(TAG, "The jobService could not be scheduled...");
            }
        }
    }

    public static void launchJobScheduler(Context context, Class<?> cls, int jobId, int minimunLatencyTimer) {
        launchJobScheduler(context, cls, jobId, minimunLatencyTimer, new PersistableBundle());
    }

    public static void launchJobScheduler(Context context, Class<?> cls, int jobId, PersistableBundle persistableBundle) {
        launchJobScheduler(context, cls, jobId, 0, persistableBundle);
    }

    public static void launchJobScheduler(Context context, Class<?> cls, int jobId) {
        launchJobScheduler(context, cls, jobId, 0, new PersistableBundle());
    }

    /**
     * Cancels by id only; when the scheduler service is null this does nothing.
     */
    public static void cancelJobScheduler(Context context, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            jobScheduler.cancel(jobId);
        }
    }
}
