package com.zenratec.taskmanager.services

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle

import com.zenratec.taskmanager.tools.debugTaskError
import com.zenratec.taskmanager.tools.debugTaskVerbose

/**
 * The schedule job manager is important class. It manage the job scheduling in the background of the OS
 * It will relaunch the service and execute all task not yet executed for some reason (no connectivity, no usage, no charge ...)
 *
 * Classname: ScheduleJobManager
 */

class ScheduleJobManager(context: Context) {

    /**
     * Fetched once per instance; every launch method below schedules through this one scheduler.
     */
    private val jobScheduler: JobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    /**
     * All jobs target TaskManagerLauncherJob, which tells them apart only by job id.
     */
    private val scheduleJobName = ComponentName(context, TaskManagerLauncherJob::class.java)

    /**
     * Persisted jobs survive a reboot. The extras bundle is always empty.
     */
    private fun obtainDefaultJobInfoBuilder(id : Int): JobInfo.Builder =
            JobInfo.Builder(id, scheduleJobName)
                    .setPersisted(true)
                    .setExtras(PersistableBundle())

    /**
     * The two-argument form with a flex interval exists only from API 24, so older devices get the
     * single-argument form.
     */
    private fun makePeriodic(builder : JobInfo.Builder) =
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPeriodic(PERIOD_TIMES, 0)
            }
            else{
                builder.setPeriodic(PERIOD_TIMES)
            }

    /**
     * schedule() returns 0 (RESULT_FAILURE) on refusal. Exceptions are logged rather than thrown,
     * so a failed schedule never reaches the caller.
     */
    private fun launchScheduler(taskName : String, builder : JobInfo.Builder) {
        try {
            val result = jobScheduler.schedule(builder.build())
            if (result == 0) {
                debugTaskVerbose("Failed to schedule scan job. Error: $result for task '${taskName}'")
            }
        } catch (exception: Exception) {
            debugTaskError("Failed to schedule scan job. Task '${taskName}'", exception)
        }
    }

    fun launchTaskManagerPeriodic() {
        launchScheduler(
                "launchTaskManagerPeriodic",
                makePeriodic(obtainDefaultJobInfoBuilder(launchThreadTaskID)))
    }

    /**
     * Runs once any network is available. TaskManagerLauncherJob then also calls
     * ThreadIOManager.doUpdate for this id.
     */
    fun launchTaskManagerNetwork() {
        launchScheduler("launchTaskManagerNetwork",
                obtainDefaultJobInfoBuilder(launchThreadTaskIDNetwork).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY))
    }

    fun launchTaskManagerPeriodicIdle() {
        launchScheduler("launchTaskManagerPeriodicIdle",
                makePeriodic(obtainDefaultJobInfoBuilder(launchThreadTaskIDidle)
                        .setRequiresDeviceIdle(true)))
    }

    /**
     * Shares launchThreadManagerID with wakeupInTaskManager, so each call replaces whichever of
     * the two is pending.
     */
    fun launchTaskManagerImmediate() {
        launchScheduler("launchTaskManagerImmediate",
                obtainDefaultJobInfoBuilder(launchThreadManagerID)
                        .setMinimumLatency(32)
                        .setOverrideDeadline(16))
    }

    /**
     * The deadline counts from the end of the delay and defaults to half the delay. For example,
     * a 60000 ms delay gives a deadline 90000 ms from now.
     */
    fun wakeupInTaskManager(delayMillisecond: Long, deadlineAfterDelayMilliseconds : Long = delayMillisecond/2) {
        launchScheduler("wakeupInTaskManager",
                obtainDefaultJobInfoBuilder(launchThreadManagerID)
                        .setMinimumLatency(delayMillisecond)
                        .setOverrideDeadline(delayMillisecond + deadlineAfterDelayMilliseconds))
    }

}
