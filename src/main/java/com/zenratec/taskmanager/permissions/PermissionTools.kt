/*
 * Caches runtime-permission results in a process-wide map and queues the permissions still
 * awaiting the user. permissionGranted asks the system once per permission, while
 * updatePermissions re-checks the queue, promotes granted entries and pushes PermissionRefreshed.
 * Both functions take the state lock before the queue lock.
 */
package com.zenratec.taskmanager.permissions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tasks.taskFlow

private const val TAG = "PermissionTools"
/**
 * Permissions found refused and not yet granted, guarded by their own lock.
 */
private val PERMISSIONS_TO_REQUESTS: ArrayList<String> = ArrayList()
private val PERMISSIONS_STATE: HashMap<String, PermissionState> = HashMap()


fun requestPermissionRefresh(delay: Long) {
    taskFlow(PermissionRefreshTask()).scheduleIn(delay).enqueue()
}

/**
 * Only the first call for a permission asks the system; later calls answer from the cache, so a
 * refused permission stays false until updatePermissions sees it granted.
 */
fun permissionGranted(context: Context, permission: String): Boolean {

    synchronized(PERMISSIONS_STATE) {
        val state = PERMISSIONS_STATE[permission]
        if (state == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "permission: $permission")
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    synchronized(PERMISSIONS_TO_REQUESTS) {
                        PERMISSIONS_TO_REQUESTS.add(
                            permission
                        )
                    }
                    PERMISSIONS_STATE[permission] = PermissionState.WAITING_USER_VALIDATION
                } else {
                    PERMISSIONS_STATE[permission] = PermissionState.GRANTED
                    return true
                }
            } else {
                // Before Android M permissions are granted at install time, so they are cached as
                // granted without a check.
                PERMISSIONS_STATE[permission] = PermissionState.GRANTED
                return true
            }
        } else if (PERMISSIONS_STATE[permission] == PermissionState.GRANTED) {
            return true
        }
        return false
    }
}

fun updatePermissions(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        synchronized(PERMISSIONS_STATE) { synchronized(PERMISSIONS_TO_REQUESTS) {
            // Iterates over a copy so granted entries can be removed from the list inside the
            // loop.
            for (permission in PERMISSIONS_TO_REQUESTS.toTypedArray()) {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    PERMISSIONS_STATE[permission] = PermissionState.GRANTED
                    PERMISSIONS_TO_REQUESTS.remove(permission)
                }
            }
        } }

        Log.d("updatePermissions", "updatePermissions")

        StateManager.pushState(PermissionRefreshed())
    }
}

fun changePermissionStateForTests(permission: String, permissionState: PermissionState) {
    synchronized(PERMISSIONS_STATE) {
        PERMISSIONS_STATE[permission] = permissionState
    }
}
