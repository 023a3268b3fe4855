package com.zenratec.taskmanager.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.zenratec.taskmanager.tasks.TaskFlow
import com.zenratec.taskmanager.tasks.TaskManager
import com.zenratec.taskmanager.tasks.backgroundHandler

/**
 * Holds the foreground notification for a task flow and reports its state to TaskManager. It stops
 * itself on a stop action or after MAXIMUM_FOREGROUND_TIME.
 */
class ForegroundNotificationTaskService : Service() {
    /**
     * Kept as a single instance so that removeCallbacks can cancel the timeout posted by
     * startNotification.
     */
    private val callback = Runnable { stopNotification() }

    companion object {
        private val TAG = ForegroundNotificationTaskService::class.java.simpleName

        /**
         * Keyed by task flow tag and shared by all service instances. A later definition for the
         * same tag replaces the earlier one.
         */
        private val notifications = HashMap<String, ForegroundNotification>()

        /**
         * Associates a foreground notification with the tag of [taskFlow].
         * Notifications that are defined in [notifications]
         */
        fun defineNotification(taskFlow: TaskFlow<*, *>, foregroundNotification: ForegroundNotification) {
            notifications[taskFlow.tag] = foregroundNotification
        }

        /**
         * Declare a foreground notification task if the application is on foreground it's just inform [TaskManager].
         */
        fun startForegroundNotification(context: Context, applicationActive: Boolean, taskFlow: TaskFlow<*, *>) {
            // While the application is active no service is started. TaskManager is only told that
            // a foreground notification is active.
            if (applicationActive) {
                TaskManager.foregroundNotificationStateChanged(true)
            } else {
                val startIntent = Intent(context, ForegroundNotificationTaskService::class.java)
                startIntent.action = ActionForegroundNotificationStart
                // Uses defaultForegroundNotification when no notification was defined for this
                // tag.
                val foregroundNotification = notifications[taskFlow.tag] ?: defaultForegroundNotification
                // The Notification is built now, so later changes to the ForegroundNotification do
                // not change this one.
                startIntent.putExtra(NOTIFICATION, foregroundNotification.notification(context))

                // From O a service started with startForegroundService must call startForeground
                // soon after. onStartCommand does that for the start action.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startIntent)
                } else {
                    context.startService(startIntent)
                }
            }
        }

        /**
         * Stop the foreground notification task.
         */
        fun stopForegroundNotification(context: Context) {
            val stopIntent = Intent(context, ForegroundNotificationTaskService::class.java)
            stopIntent.action = ActionForegroundNotificationStop
            // Stopping also goes through startService, so the stop is handled in onStartCommand
            // under LOCK. If the service is not running, it is created just to handle the stop.
            context.startService(stopIntent)
        }
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // LOCK is file-level, so start and stop handling never run at the same time.
        synchronized(LOCK) {
            // A null intent, as on a sticky restart, or an unknown action does nothing.
            when (intent?.action) {
                ActionForegroundNotificationStart -> {
                    startForeground(FOREGROUND_NOTIFICATION_ID, intent.getParcelableExtra(NOTIFICATION))
                    startNotification()
                }
                ActionForegroundNotificationStop -> stopNotification()
            }
        }

        return START_STICKY
    }

    /**
     * The notification is displayed, inform the TaskManager, we put a timeout.
     * If the notification is closed before, the timeout is removed
     */
    private fun startNotification() {
        TaskManager.foregroundNotificationStateChanged(true)

        // Removing the callback first means a repeated start restarts the timeout instead of
        // queueing a second stop.
        backgroundHandler.removeCallbacks(callback)
        backgroundHandler.postDelayed(callback, MAXIMUM_FOREGROUND_TIME)
    }

    /**
     * The user have requested to stop the notification or [MAXIMUM_FOREGROUND_TIME] has been reached
     * Inform the [TaskManager]
     */
    private fun stopNotification() {
        TaskManager.foregroundNotificationStateChanged(false)

        // Cancels the pending timeout so that a manual stop is not followed by a second stop.
        backgroundHandler.removeCallbacks(callback)

        // On some OnePlus devices stopForeground throws a NullPointerException, see:
        // https://stackoverflow.com/questions/57544103/is-there-any-reason-to-get-nullpointerexception-when-closing-a-foreground-servic
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
        } catch (error: NullPointerException) {
            Log.d(TAG, "A NullPointerException has occurred, we catch this because of a OnePlus issue, please see: " +
                    "https://stackoverflow.com/questions/57544103/is-there-any-reason-to-get-nullpointerexception-when-closing-a-foreground-servic")
        }

        // Reached even when stopForeground threw the caught NullPointerException.
        stopSelf()
    }
}
