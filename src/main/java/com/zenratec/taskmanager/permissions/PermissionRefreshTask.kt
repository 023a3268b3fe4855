/*
 * Task that only pushes a PermissionRefreshed state; requestPermissionRefresh schedules it after a
 * delay.
 */
package com.zenratec.taskmanager.permissions

import android.util.Log

import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tasks.TaskNeutral

class PermissionRefreshTask : TaskNeutral() {
    override fun execute() {
        Log.d("PermissionRefreshTask", "PermissionRefreshTask")
        StateManager.pushState(PermissionRefreshed())
    }
}
