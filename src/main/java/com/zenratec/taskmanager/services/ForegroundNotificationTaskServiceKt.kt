@file:JvmName("ForegroundNotificationTaskServiceKt")

package com.zenratec.taskmanager.services

/**
 * Id given to startForeground, which requires a non-zero value.
 */
internal const val FOREGROUND_NOTIFICATION_ID = 808390713
/**
 * Maximum time, in milliseconds, the foreground notification stays displayed
 */
var MAXIMUM_FOREGROUND_TIME = 5000L

/**
 * Extra key for the Notification in the start intent.
 */
internal const val NOTIFICATION = "Notification"

const val ActionForegroundNotificationStart = "ActionForegroundNotificationStart"
const val ActionForegroundNotificationStop = "ActionForegroundNotificationStop"

/**
 * To prevent multiple call stop on a notification
 */
internal val LOCK = Object()
