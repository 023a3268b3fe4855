/*
 * Executor passing each non-null command to TaskManager.parallel; null is dropped.
 */
package com.zenratec.taskmanager.tasks

import java.util.concurrent.Executor

object TaskManagerExecutor : Executor {
    override fun execute(command: Runnable?) {
        command?.let { it.parallel() }
    }
}
