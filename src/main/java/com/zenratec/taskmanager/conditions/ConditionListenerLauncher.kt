/*
 * Starts the wrapped launcher when no state failed and stops it otherwise, following every
 * condition evaluation.
 */
package com.zenratec.taskmanager.conditions

import com.zenratec.taskmanager.launcher.Launcher
import com.zenratec.taskmanager.states.State

class ConditionListenerLauncher(val launcher: Launcher) : ConditionListener {

    override fun onConditionsUpdates(matchingStates: List<State>, notMatchingStates: List<State>) {
        if (notMatchingStates.isEmpty())
            launcher.start()
        else launcher.stop()
    }
}
