package com.zenratec.taskmanager.services

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.zenratec.taskmanager.R

/**
 * Settings for the notification shown while a task runs in the foreground service. notification()
 * builds a new Notification from the current values on each call.
 */
class ForegroundNotification {
    /**
     * The notification channel id for Android Oreo and +
     */
    var channelID: String = "com.zenratec.task"

    /**
     * The notification channel name for Android Oreo and +
     */
    var channelName: String = "Proximity Notification"

    /**
     * [title] the title in the user notification
     */
    var title: String = channelName

    /**
     * [message] the message in the user notification
     */
    var message: String = "Running background operation ..."

    /**
     * [closable] if true an action is added to the notification to stop it
     */
    var closable: Boolean = false

    /**
     * The message in the "stop action" on the notification if [closable] is true
     */
    var closeMessage: String = "Close the notification"

    /**
     * Determine the small icon on top left of the notification
     */
    var smallIcon: Int = R.drawable.icon_notification

    /**
     * Determine the icon from the "stop action" on the notification if [closable] is true
     */
    var closeIcon: Int = android.R.drawable.ic_menu_close_clear_cancel

    /**
     * If no notification channel has been defined in android Oreo an +,
     * a new notification channel is created with [priority]
     */
    var priority: Int =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // From O this is a NotificationManager importance; below O it is a Notification priority.
        // createNotificationBuilder gives it to the channel on O and up, and to setPriority below
        // O.
        NotificationManager.IMPORTANCE_LOW
    } else {
        Notification.PRIORITY_LOW
    }

    /**
     * [ongoing] determine the style on the notification
     */
    var ongoing: Boolean = true

    fun notification(context: Context): Notification {
        // On O and up the channel is created on the first call in the process and again whenever
        // channelID changes. Changes to channelName or priority alone do not reach the existing
        // channel.
        val builder = createNotificationBuilder(context, channelID, channelName, smallIcon, priority)

        // title took channelName's value when this object was created, so later changes to
        // channelName leave the title unchanged.
        builder.setContentTitle(title)
        builder.setContentText(message)
        builder.setOngoing(ongoing)

        if (closable) {
            // The stop action sends ActionForegroundNotificationStop to the service, which removes
            // the foreground notification and stops the service.
            val stopIntent = Intent(context, ForegroundNotificationTaskService::class.java)
            stopIntent.action = ActionForegroundNotificationStop
            val stopPendingIntent = PendingIntent.getService(context, STOP_NOTIFICATION_TASK_ID, stopIntent, 0)
            // Notification.Action.Builder needs API 20 (KITKAT_WATCH). Older versions use the
            // three-argument addAction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                val action = Notification.Action.Builder(closeIcon, closeMessage, stopPendingIntent).build()
                builder.addAction(action)
            } else {
                builder.addAction(closeIcon, closeMessage, stopPendingIntent)
            }
        }

        return builder.build()
    }
}
