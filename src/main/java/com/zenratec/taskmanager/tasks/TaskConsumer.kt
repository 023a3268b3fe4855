package com.zenratec.taskmanager.tasks

import android.os.Parcelable

import com.zenratec.taskmanager.tools.NO_PARAMETER
import com.zenratec.taskmanager.tools.NoParameter

import java.io.IOException

/**
 * {@link Task} which consumes its parameter and doesn't produce a result
 * @see Task
 */
abstract class TaskConsumer<PARAMETER : Parcelable> : Task<PARAMETER, NoParameter>() {

    /**
     * A {@link Task} which doesn't produce result but must consume it
     * If it doesn't produce a result, if it need of the parameter, it's here.
     */
    @Throws(IOException::class, IllegalAccessException::class, InstantiationException::class)
    abstract fun consume(parameter: PARAMETER)

    /**
     * Final, so subclasses implement consume() only. A normal return always yields a success with
     * NO_PARAMETER, and exceptions from consume() propagate instead of becoming a failure result.
     */
    @Throws(IOException::class, IllegalAccessException::class, InstantiationException::class)
    final override fun execute(parameter: PARAMETER): TaskResult<NoParameter> {
        consume(parameter)
        return TaskResult.taskSucceed(NO_PARAMETER)
    }
}
