/*
 * Registers one screen-state receiver for both the screen-on and the screen-off broadcasts, using
 * the application context when the task runs.
 */
package com.zenratec.taskmanager.screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.zenratec.taskmanager.tasks.TaskNeutral

class RegisterScreenOnOffTask  : TaskNeutral() {
    override fun execute() {
        applicationContext().also {
            // One instance serves both filters, so each screen event reaches the same receiver;
            // every execute call registers a new instance.
            val screenStateReceiver = ScreenStateReceiver()
            it.registerReceiver(screenStateReceiver, IntentFilter(Intent.ACTION_SCREEN_ON))
            it.registerReceiver(screenStateReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        }
    }
}
