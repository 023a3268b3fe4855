/*
 * Sets up process-wide task manager access: a background handler thread created on demand, whose
 * Handler and Looper are exposed, and extension helpers that send lambdas and runnables to
 * TaskManager.parallel. The initializer runs its setup once per process. It gives TaskManager the
 * application context and initializes the cache manager. It then starts scheduled jobs on Android
 * O and later or a service on older versions, and registers TaskManager for activity lifecycle
 * callbacks.
 */
@file:JvmName("TaskManagerKt")

package com.zenratec.taskmanager.tasks

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.zenratec.cachemanager.CacheManager
import com.zenratec.taskmanager.services.ScheduleJobManager
import com.zenratec.taskmanager.services.launchTaskManagerService
import com.zenratec.taskmanager.states.TaskStates
import com.zenratec.taskmanager.tools.NoParameter
import java.util.concurrent.atomic.AtomicBoolean

private var screenOffIdleTimeoutTaskFlow: TaskStates<NoParameter>? = null

//---------------------------------------
//Threads access
//---------------------------------------

private val backgroundTaskHandler: BackgroundTaskHandler by lazy {
    // The thread is started on first access to backgroundHandler or backgroundLooper, before
    // handler() or looper() is asked of it.
    BackgroundTaskHandler().also { it.start() }
}

val backgroundHandler: Handler by lazy { backgroundTaskHandler.handler() }
val backgroundLooper: Looper by lazy { backgroundTaskHandler.looper() }

//---------------------------------------
//Parallel
//---------------------------------------

/** Helper method for tasks, runs this block through [TaskManager.parallel].*/
fun <R> (() -> R).parallel() {
    // The block's return value is discarded; only the call is handed to TaskManager.parallel.
    TaskManager.parallel { this() }
}
/** Helper method for tasks, runs this runnable through [TaskManager.parallel].*/
fun Runnable.parallel() {
    TaskManager.parallel { this.run() }
}

//---------------------------------------
//Initialization
//---------------------------------------

private val taskManagerInitialized = AtomicBoolean(false)

/**
 * Initialize the Task Manager.
 */
fun initializeTaskManager(application: Application): Unit =
    synchronized(taskManagerInitialized) {
        // getAndSet returns the old value, so any later call sees true and skips setup; the lock
        // also makes concurrent callers wait until the first setup finishes.
        if (!taskManagerInitialized.getAndSet(true)) {
            // Prepare the task manager.
            TaskManager
                .injectContext(application.applicationContext)

            // Initialize cache manager.
            CacheManager.initialize(application)

            // Launch immediate and periodic tasks
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ScheduleJobManager(application).apply {
                    launchTaskManagerImmediate()
                    launchTaskManagerPeriodic()
                    launchTaskManagerPeriodicIdle()
                }
            } else {
                launchTaskManagerService(application)
            }

            // Listen to the activity lifecycle
            application.registerActivityLifecycleCallbacks(TaskManager)
        }
    }
