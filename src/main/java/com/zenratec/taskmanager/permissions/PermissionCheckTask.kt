/*
 * Task that re-checks pending permissions through updatePermissions, using the application
 * context.
 */
package com.zenratec.taskmanager.permissions

import android.util.Log

import com.zenratec.taskmanager.tasks.TaskNeutral

class PermissionCheckTask : TaskNeutral() {
    override fun execute() {
        Log.d("PermissionCheckTask", "updatePermissions")
        updatePermissions(applicationContext())
    }
}
