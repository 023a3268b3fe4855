/*
 * Subscribes to activity transition updates for MOTION_REQUESTS, the enter transitions of every
 * MotionType except UNKNOWN and TILTING, delivered to MotionReceiver through the shared motion
 * PendingIntent. Success or failure is only logged, and the task itself does not react to either.
 */
package com.zenratec.taskmanager.motion

import android.util.Log
import com.zenratec.taskmanager.tasks.TaskNeutral
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransitionRequest

/**
 * Neutral that register to the activity recognition client
 */
class RegisterMotionTask: TaskNeutral() {

    override fun execute() {
        val request = ActivityTransitionRequest(MOTION_REQUESTS)
        ActivityRecognition.getClient(applicationContext())
                .requestActivityTransitionUpdates(request, motionPendingIntent(applicationContext()))
                .addOnSuccessListener { Log.d("RegisterMotionTask", "Register succeed !") }
                .addOnFailureListener { e -> Log.d("RegisterMotionTask", "Register failed !", e) }
    }
}
