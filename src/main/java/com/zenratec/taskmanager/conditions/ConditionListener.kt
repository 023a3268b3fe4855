/*
 * Receives each evaluation's states split into those that matched and those that did not.
 */
package com.zenratec.taskmanager.conditions

import com.zenratec.taskmanager.states.State

interface ConditionListener {
    fun onConditionsUpdates(matchingStates: List<State>, notMatchingStates: List<State>)
}
