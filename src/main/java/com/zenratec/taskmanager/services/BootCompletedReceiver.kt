/*
 * Handles device boot broadcasts by recording a reboot state stamped with the current time and,
 * below Android O, starting the task manager service from here.
 */
package com.zenratec.taskmanager.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.zenratec.taskmanager.states.StateManager

class BootCompletedReceiver : BroadcastReceiver() {
    private val ACTION_QUICK_BOOT_POWER_ON = "android.intent.action.QUICKBOOT_POWERON"

    override fun onReceive(context: Context, intent: Intent) {
        // Both the standard boot-completed action and the quick-boot power-on action count as a
        // boot; any other action is ignored.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED
            || intent.action == ACTION_QUICK_BOOT_POWER_ON) {
            StateManager.pushState(RebootState(System.currentTimeMillis()))

            // From O onward launchTaskManagerService is not called by this receiver.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                launchTaskManagerService(context)
            }
        }
    }
}
