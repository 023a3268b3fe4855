package com.zenratec.taskmanager.tasks

import android.os.Parcelable
import com.zenratec.taskmanager.tools.NoParameter

/**
 * Launch some code and then returns a value that will be used by other tasks.
 */
abstract class TaskProducer<RESULT : Parcelable> : Task<NoParameter, RESULT>() {
    /**
     * Final, so subclasses only implement produce(). The NoParameter input is ignored.
     */
    final override fun execute(parameter: NoParameter): TaskResult<RESULT> {
        return produce()
    }

    abstract fun produce(): TaskResult<RESULT>
}
