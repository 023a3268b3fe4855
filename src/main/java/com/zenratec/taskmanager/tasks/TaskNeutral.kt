package com.zenratec.taskmanager.tasks

import com.zenratec.taskmanager.tools.NO_PARAMETER
import com.zenratec.taskmanager.tools.NoParameter

/**
 * Launch some code without result for other tasks.
 * If you need to return something, use task producer.
 */
abstract class TaskNeutral : Task<NoParameter, NoParameter>() {
    /**
     * This always reports success with NO_PARAMETER. An exception thrown by execute() propagates
     * instead of becoming a failed result.
     */
    final override fun execute(parameter: NoParameter): TaskResult<NoParameter> {
        execute()
        return TaskResult.taskSucceed(NO_PARAMETER)
    }

    abstract fun execute()
}
