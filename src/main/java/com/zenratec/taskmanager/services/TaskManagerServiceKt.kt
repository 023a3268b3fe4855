@file:JvmName("TaskManagerServiceKt")

package com.zenratec.taskmanager.services

import android.content.Context
import android.content.Intent

/**
 * Launch of the Task Manager service
 */
fun launchTaskManagerService(context : Context) {
    // Repeated calls reuse one service instance, and each call reaches onStartCommand again.
    context.startService(Intent(context, TaskManagerService::class.java))
}
