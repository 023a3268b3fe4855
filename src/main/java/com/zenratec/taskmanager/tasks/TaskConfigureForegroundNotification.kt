/*
 * Copies the foreground notification settings from the app resources into shared global values:
 * the default notification's title, message and close text, the maximum foreground time, whether
 * the foreground notification is allowed and whether it can be closed. The task takes no
 * parameter, and code that reads these values sees the resource settings only after it has run.
 */
package com.zenratec.taskmanager.tasks

import com.zenratec.taskmanager.R
import com.zenratec.taskmanager.services.MAXIMUM_FOREGROUND_TIME
import com.zenratec.taskmanager.services.defaultForegroundNotification

/**
 * This task reads the foreground notification settings from the resources
 */
class TaskConfigureForegroundNotification : TaskNeutral() {

    override fun execute() {
        val resources = applicationContext().resources

        defaultForegroundNotification.title = resources.getString(R.string.foreground_notification_title)
        defaultForegroundNotification.message = resources.getString(R.string.foreground_notification_description)
        defaultForegroundNotification.closeMessage = resources.getString(R.string.foreground_notification_delete_action)

        /**
         * Foreground Notification timeout, at least 5000
         */
        MAXIMUM_FOREGROUND_TIME = Math.max(5000L, resources.getInteger(R.integer.foreground_notification_timeout).toLong())

        /**
         * Notification active
         */
        FOREGROUND_NOTIFICATION_ALLOWED = resources.getBoolean(R.bool.is_foreground_notification_active)

        /**
         * Delete active
         */
        defaultForegroundNotification.closable = resources.getBoolean(R.bool.is_delete_intent_active)
    }
}
