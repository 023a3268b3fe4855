/*
 * Turns the screen-on and screen-off broadcasts into the matching StateManager states, logging
 * each received action before it is handled.
 */
package com.zenratec.taskmanager.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tools.TaskManagerConstants
import com.zenratec.taskmanager.tools.debugTaskVerbose

/**
 * Pushes ScreenOnState when the screen is turned on or off.
 */
class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        debugTaskVerbose("Screen : ScreenStateReceiver.onReceive ${intent.action}")

        // Any other action, or a null one, matches no branch and pushes nothing.
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> StateManager.pushState(TaskManagerConstants.SCREEN_ON)
            Intent.ACTION_SCREEN_OFF -> StateManager.pushState(TaskManagerConstants.SCREEN_OFF)
        }
    }
}
