/*
 * Provides the stop request code, a process-wide default notification, and a builder factory that,
 * on O and up, makes sure a channel exists before binding the builder to it.
 */
@file:JvmName("ForegroundNotificationKt")

package com.zenratec.taskmanager.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

internal const val STOP_NOTIFICATION_TASK_ID: Int = 73
/**
 * Cached for the whole process. The channel is created again when a caller asks for a different
 * channel id.
 */
private var notificationChannel: NotificationChannel? = null

val defaultForegroundNotification = ForegroundNotification()

fun createNotificationBuilder(context: Context, channelID: String, channelName: String, smallIcon: Int, priority: Int): Notification.Builder {
    // A null cache never equals an id, so the first call on O and up always creates the channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel?.id != channelID) {
        notificationChannel = NotificationChannel(channelID, channelName, priority)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel!!)
    }

    // On O and up, priority takes effect only as the channel importance; below O it is set on the
    // builder itself.
    val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Notification.Builder(context, channelID)
    } else {
        Notification.Builder(context)
            .setPriority(priority)
    }

    builder.setSmallIcon(smallIcon)
    // Auto-cancel makes a tap on the notification dismiss it.
    builder.setAutoCancel(true)

    return builder
}
