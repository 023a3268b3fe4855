/*
 * Removes activity transition updates using the same cached PendingIntent from motionPendingIntent
 * that RegisterMotionTask registered, so the removal targets that registration.
 */
package com.zenratec.taskmanager.motion

import com.zenratec.taskmanager.tasks.TaskNeutral
import com.google.android.gms.location.ActivityRecognition

/**
 * Neutral that unregister from the activity recognition client
 */
class UnregisterMotionTask: TaskNeutral() {

    override fun execute() {
        ActivityRecognition.getClient(applicationContext())
                .removeActivityTransitionUpdates(motionPendingIntent(applicationContext()))
    }
}
