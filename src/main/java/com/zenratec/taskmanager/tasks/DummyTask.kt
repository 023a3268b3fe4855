package com.zenratec.taskmanager.tasks

import android.os.Parcelable

/**
 * Task which returns its parameter unchanged
 */
class DummyTask<PARAMETER : Parcelable> : Task<PARAMETER, PARAMETER>() {
    /**
     * Never fails: the parameter is returned unchanged as the result.
     */
    override fun execute(parameter: PARAMETER): TaskResult<PARAMETER> = TaskResult.taskSucceed(parameter)
}
