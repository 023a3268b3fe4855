package com.zenratec.taskmanager.services

import android.app.job.JobParameters
import android.app.job.JobService

import com.zenratec.taskmanager.io.ThreadIOManager
import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tasks.TaskManager
import com.zenratec.taskmanager.tools.debugTaskVerbose

/**
 * The task manager Launcher job is only a trigger of the task manager
 * the events are following :
 * The service is started
 *   1. When the contution are over the OS wake up the service
 *   2. If the contution start again when the service is started the OS pause it again
 * Classname: TaskManagerLauncherJob
 */

class TaskManagerLauncherJob : JobService() {

    /**
     * Every start pushes STARTING, then STARTED once the task manager thread has been handled.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        debugTaskVerbose("TaskManagerLauncherJob : JOB_ID = ${params.jobId}")
        StateManager.pushState(JobServiceState(JobServiceStatus.STARTING, params.jobId))
        // When launchThread returns true, the lambda holds the completion steps, and returning
        // true keeps the job alive until jobFinished. When it returns false, the same steps run
        // here and false reports that no work is left.
        if (!TaskManager.launchThread(applicationContext) {
                    StateManager.pushState(JobServiceState(JobServiceStatus.STARTED, params.jobId))
                    if (params.jobId == launchThreadTaskIDNetwork)
                        ThreadIOManager.doUpdate()
                    // true asks the system to reschedule this job.
                    jobFinished(params, true)
                }) {
            StateManager.pushState(JobServiceState(JobServiceStatus.STARTED, params.jobId))
            if (params.jobId == launchThreadTaskIDNetwork)
                ThreadIOManager.doUpdate()
            jobFinished(params, true)
            return false
        } else {
            return true
        }
    }

    override fun onStopJob(params: JobParameters): Boolean {
        StateManager.pushState(JobServiceState(JobServiceStatus.STOPPED, params.jobId))
        // Capped at one period. For example, a next wakeup 40 minutes away becomes a 15 minute
        // delay.
        val wakeupDelay = Math.min(TaskManager.nextWakeupTime, PERIOD_TIMES)
        if(wakeupDelay < Long.MAX_VALUE)
            ScheduleJobManager(applicationContext).wakeupInTaskManager(wakeupDelay, PERIOD_TIMES)
        // true asks the system to reschedule the stopped job.
        return true
    }
}
