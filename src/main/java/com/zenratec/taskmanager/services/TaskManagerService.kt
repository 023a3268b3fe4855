package com.zenratec.taskmanager.services

import android.app.Service
import android.content.Intent

import com.zenratec.taskmanager.tasks.TaskManager

/**
 * Sticky service that launches the task manager thread when started
 */
class TaskManagerService : Service() {
    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        TaskManager.launchThread(applicationContext)
        // START_STICKY lets the system recreate the service with a null intent, which is why
        // intent is nullable.
        return Service.START_STICKY
    }
}
