/*
 * Links each motion category to its DetectedActivity constant; motionType looks entries up by this
 * value, and MOTION_REQUESTS registers all of them except UNKNOWN and TILTING.
 */
package com.zenratec.taskmanager.motion

import com.google.android.gms.location.DetectedActivity

enum class MotionType(val activityType: Int) {
    STILL(DetectedActivity.STILL),
    IN_VEHICLE(DetectedActivity.IN_VEHICLE),
    ON_BICYCLE(DetectedActivity.ON_BICYCLE),
    ON_FOOT(DetectedActivity.ON_FOOT),
    RUNNING(DetectedActivity.RUNNING),
    TILTING(DetectedActivity.TILTING),
    UNKNOWN(DetectedActivity.UNKNOWN),
    WALKING(DetectedActivity.WALKING)
}
