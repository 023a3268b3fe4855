/*
 * Task that, from Android M on, registers NetworkAllowStateReceiver for device idle-mode changes;
 * earlier versions have no idle mode, so it registers nothing.
 */
package com.zenratec.taskmanager.network

import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager

import com.zenratec.taskmanager.tasks.TaskNeutral

class RegisterNetworkAllowStateTask: TaskNeutral() {
    override fun execute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applicationContext().registerReceiver(NetworkAllowStateReceiver(), IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
        }
    }
}
