/*
 * Receives activity transition broadcasts sent through the PendingIntent from motionPendingIntent
 * and pushes one MotionState per transition event to StateManager. Only the activity type of each
 * event is used, not whether it was an enter or an exit; a type not listed in MotionType becomes
 * UNKNOWN.
 */
package com.zenratec.taskmanager.motion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zenratec.taskmanager.states.StateManager
import com.google.android.gms.location.ActivityTransitionResult

/**
 * Receiver that listen to motion events
 */
class MotionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("MotionReceiver", "onReceive : $intent")
        if (ActivityTransitionResult.hasResult(intent)) {
            Log.d("MotionReceiver", "onReceive : hasResult")
            val result = ActivityTransitionResult.extractResult(intent)!!
            for (event in result.transitionEvents) {
                Log.d("MotionReceiver", "onReceive : $event")
                StateManager.pushState(motionState(event.activityType))
            }
        }
    }
}
