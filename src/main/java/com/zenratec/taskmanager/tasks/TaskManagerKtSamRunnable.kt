package com.zenratec.taskmanager.tasks

/**
 * Shim between Kotlin return classes like Unit and Java's void.
 * S.A.M. transform it into [Runnable].
 */
class TaskManagerKtSamRunnable(private val function: () -> Any) : Runnable {
    override fun run() {
        // The returned value is discarded, so a function of any return type fits Runnable.
        function()
    }
}
