package com.zenratec.taskmanager.tasks

/** Define the thread where the Task will be executed. */
enum class ThreadContext(private val foregroundNotification: Boolean) {
    /** Executed on the main thread of the application, there is no garantee of the time it will be executed. Avoid being the blocked thread of the main thread. */
    MAIN_THREAD(false),

    /** The task is executed as a parallel to the main thread and all the parallel tasks are serialized. */
    INDEPENDENT(false),

    /** The task is executed as a parallel to the main thread and all the parallel tasks are serialized. A foreground notification is displayed until the end of all tasks flows. */
    FOREGROUND_NOTIFICATION(AT_LEAST_OREO);

    /**
     * Only FOREGROUND_NOTIFICATION on Oreo or newer can return true. The flag is read on every
     * call, so changing it takes effect immediately.
     */
    fun foregroundNotification() = foregroundNotification && FOREGROUND_NOTIFICATION_ALLOWED
}
