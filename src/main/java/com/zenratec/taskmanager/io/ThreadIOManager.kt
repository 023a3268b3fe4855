/*
 * Queues network requests and dispatches them. A request is copied, given its answer-listener
 * class and stored in ThreadIODatabase, and then an update is triggered. On API 26 and above with
 * the app in the background, the trigger schedules a job; otherwise it runs update() on a parallel
 * task. update() reads every stored description and registers a one-time condition for each:
 * INTERNET permission plus a network state, running TaskURLConnection. It then empties the table.
 * Failed requests come back through relaunch(), and answers are delivered by creating the listener
 * class reflectively.
 */
package com.zenratec.taskmanager.io

import android.Manifest
import android.os.Build
import com.zenratec.taskmanager.conditions.ConditionBuilder
import com.zenratec.taskmanager.network.NetworkState
import com.zenratec.taskmanager.services.ScheduleJobManager
import com.zenratec.taskmanager.tasks.TaskManager
import com.zenratec.taskmanager.tasks.ThreadContext
import com.zenratec.taskmanager.tasks.parallel
import com.zenratec.taskmanager.tasks.taskFlow
import com.zenratec.taskmanager.tools.applicationOnForeground
import com.zenratec.taskmanager.tools.debugTaskVerbose
import java.io.InputStream

object ThreadIOManager {
    /**
     * Held both while requests are stored and while the table is read and cleared.
     */
    private val lockDatabase = Object()

    internal fun initialize() {
        triggerUpdate()
    }

    private fun triggerUpdate() {
        // Try to run the ThreadIO job in background. If the application is in foreground or <API 26 don't use Job, use normal job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !applicationOnForeground) {
            debugTaskVerbose("Scheduled")
            ScheduleJobManager(TaskManager.applicationContext()).launchTaskManagerNetwork()
        } else {
            debugTaskVerbose("Immediate")
            doUpdate()
        }
    }

    private fun update() {
        debugTaskVerbose("")
        // Holding the lock from the read through the delete means a request added meanwhile cannot
        // be wiped without having been dispatched.
        synchronized(lockDatabase) {
            val cursor = ThreadIODatabase.urlDescriptions()
            var urlDescription = cursor.next()
            while (urlDescription != null) {
                val tag = "ThreadIO:" + urlDescription.address
                // The result of useForegroundNotification() decides whether the task runs as
                // FOREGROUND_NOTIFICATION or INDEPENDENT.
                val threadContext = if (urlDescription.useForegroundNotification()) ThreadContext.FOREGROUND_NOTIFICATION else ThreadContext.INDEPENDENT
                debugTaskVerbose("urlDescription=$urlDescription|tag=$tag|threadContext=$threadContext")
                // The same "ThreadIO:"+address tag is placed on both the task flow and the
                // condition.
                ConditionBuilder().onPermission(Manifest.permission.INTERNET).on(NetworkState(true)).execute(taskFlow(TaskURLConnection(), threadContext).parameters(urlDescription).tag(tag)).playOneTime().tag(tag).build()
                urlDescription = cursor.next()
            }
            cursor.close()
            // Rows are deleted once every condition is built, because each description now travels
            // as a task parameter.
            ThreadIODatabase.clearURLDescriptions()
        }
    }

    fun <R: RequestAnswerListener> launchThreadIOTask(urlDescription: URLDescription, requestAnswerListener: Class<R>) {
        debugTaskVerbose("urlDescription=$urlDescription|requestAnswerListener=$requestAnswerListener")
        synchronized(lockDatabase) {
            // The listener is set on the object returned by copy(), and that object is what gets
            // stored.
            val descriptionCopy = urlDescription.copy()
            descriptionCopy.requestAnswerListener = requestAnswerListener
            ThreadIODatabase.addURLDescription(descriptionCopy)
        }
        // Runs outside the lock, since update() takes the same lock.
        triggerUpdate()
    }

    internal fun doUpdate() {
        debugTaskVerbose("")
        TaskManager.parallel { update() }
    }

    internal fun relaunch(urlDescription: URLDescription, allowNetwork: Boolean) {
        // The current delay is read before it is advanced, so this relaunch waits the present
        // delay. The next delay only advances when allowNetwork is true.
        val delay = urlDescription.retryDelay()
        if (allowNetwork) {
            urlDescription.computeRetryDelayForNextTime()
        }
        taskFlow(RelaunchRequestTask()).parameters(urlDescription).scheduleIn(delay.toLong()).enqueue()
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    internal fun doThreadIOTask(urlDescription: URLDescription, inputStream: InputStream, serverParameters: ServerParameters) {
        // Descriptions stored through launchThreadIOTask always have this set.
        val requestAnswerListener = urlDescription.requestAnswerListener!!
        // newInstance needs an accessible no-argument constructor; otherwise it throws the
        // declared exceptions.
        val requestAnswerListenerInstance = requestAnswerListener.newInstance()
        requestAnswerListenerInstance.requestAnswerReceived(urlDescription, inputStream, serverParameters)
    }
}
