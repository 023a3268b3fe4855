package com.zenratec.taskmanager.motion

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.ActivityTransition

/**
 * List of motions that will be registered
 */
val MOTION_REQUESTS = MotionType.values()
        .filter { it != MotionType.UNKNOWN && it != MotionType.TILTING }
        .map { it.motionRequest(ActivityTransition.ACTIVITY_TRANSITION_ENTER) }

/**
 * Get a [MotionType] based on its associated activity type
 *
 * @param activityType : type of the activity
 * @return the associated [MotionType]
 */
fun motionType(activityType: Int): MotionType =
        MotionType.values()
                .firstOrNull { it.activityType == activityType }
                ?: MotionType.UNKNOWN

/**
 * Create a [MotionState] based on an activity type
 *
 * @param activityType : type of the activity
 * @return the associated [MotionState]
 */
fun motionState(activityType: Int): MotionState =
        MotionState(motionType(activityType))

/**
 * Create an [ActivityTransition] for a specific [MotionType]
 *
 * @param transition : either [ActivityTransition.ACTIVITY_TRANSITION_ENTER] or [ActivityTransition.ACTIVITY_TRANSITION_EXIT]
 * @return the [ActivityTransition] that represents the [MotionType]
 */
fun MotionType.motionRequest(transition: Int): ActivityTransition = ActivityTransition.Builder()
        .setActivityType(activityType)
        .setActivityTransition(transition)
        .build()

/**
 * Lock for the holding of the [PendingIntent] of the motion
 */
private val MOTION_LOCK = Object()

/**
 * Holder for the motion [PendingIntent]
 */
private var motionPendingIntent: PendingIntent? = null

/**
 * Obtain the [PendingIntent] for the motions, create it if it doesn't exist
 *
 * @param context : context to use for the creation of the [PendingIntent]
 * @return : the [PendingIntent]
 */
fun motionPendingIntent(context: Context): PendingIntent = synchronized(MOTION_LOCK) {
    // Created once and cached under MOTION_LOCK, so register and unregister share one
    // PendingIntent; removing updates needs the intent that registered them.
    if (motionPendingIntent == null)
        // Request code 0 with an explicit MotionReceiver intent; FLAG_UPDATE_CURRENT keeps a
        // single matching PendingIntent and updates its extras.
        motionPendingIntent = PendingIntent.getBroadcast(context,
                0,
                Intent(context, MotionReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)
    // Non-null here, since it is only assigned inside this lock and never cleared.
    motionPendingIntent!!
}
