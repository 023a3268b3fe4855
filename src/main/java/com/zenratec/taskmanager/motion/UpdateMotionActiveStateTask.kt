/*
 * Looks up a MotionActiveState in the given StatesList and, if one is present, stores its flag in
 * CacheManager under the key MotionActiveState; with no such state nothing is stored, yet the task
 * still reports success.
 */
package com.zenratec.taskmanager.motion

import com.zenratec.cachemanager.CacheManager
import com.zenratec.taskmanager.states.StatesList
import com.zenratec.taskmanager.states.TaskStates
import com.zenratec.taskmanager.tasks.TaskResult
import com.zenratec.taskmanager.tools.NO_PARAMETER
import com.zenratec.taskmanager.tools.NoParameter

class UpdateMotionActiveStateTask : TaskStates<NoParameter>() {
    override fun execute(parameter: StatesList): TaskResult<NoParameter> {
        val state = parameter.obtainState(MotionActiveState::class.java)
        state?.let { CacheManager.INSTANCE.putBoolean("MotionActiveState", it.motionActive) }
        return TaskResult.taskSucceed(NO_PARAMETER)
    }
}
