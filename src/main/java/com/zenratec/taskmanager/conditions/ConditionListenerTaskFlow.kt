/*
 * Enqueues the wrapped task flow when every condition matches and cancels it when any fails. For
 * flows whose task class is a TaskStates, the enqueued copy receives the matching states as its
 * StatesList parameter.
 */
package com.zenratec.taskmanager.conditions

import android.os.Parcelable
import com.zenratec.taskmanager.states.State
import com.zenratec.taskmanager.states.StatesList
import com.zenratec.taskmanager.states.TaskStates
import com.zenratec.taskmanager.tasks.TaskFlow
import com.zenratec.taskmanager.tasks.TaskManager
import com.zenratec.taskmanager.tools.debugTaskVerbose

class ConditionListenerTaskFlow<PARAMETER : Parcelable, RESULT : Parcelable>(val taskFlow: TaskFlow<PARAMETER, RESULT>) : ConditionListener {

    override fun onConditionsUpdates(matchingStates: List<State>, notMatchingStates: List<State>) {
        if (notMatchingStates.isEmpty()) {
            var current = taskFlow
            // If the task class cannot be loaded or copying fails, the exception is dropped and
            // current keeps whichever flow it was last set to, the original one when nothing
            // succeeded.
            try {
                // State tasks get a copy carrying the matching states; non-cancelable tasks get a fresh copy
                if (TaskStates::class.java.isAssignableFrom(Class.forName(current.taskClassName))) {
                    val states = StatesList()
                    matchingStates.forEach {
                        states.add(it)
                    }
                    current = taskFlow.copy()
                    current.parameters(states as PARAMETER)
                } else if (!taskFlow.cancelable) {
                    current = taskFlow.copy()
                }
            } catch (ignored: Exception) {
            }
            TaskManager.removeCancelStatus(current)

            current.enqueue()
            debugTaskVerbose("$matchingStates => Enqueue task : $taskFlow")
        } else {
            taskFlow.cancel()
            debugTaskVerbose("$notMatchingStates => Cancel task : $taskFlow")
        }
    }
}
