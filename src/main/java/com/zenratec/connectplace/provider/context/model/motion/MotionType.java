/*
 * Mirrors the Play Services DetectedActivity codes as an enum and converts between the two in both
 * directions, so other code can work with names instead of integers.
 */
package com.zenratec.connectplace.provider.context.model.motion;

import com.google.android.gms.location.DetectedActivity;

public enum MotionType {

	/**
	 * Declaration order fixes each constant's ordinal, and MotionTransition writes that ordinal to
	 * parcels.
	 */
	IN_VEHICLE,
	ON_BICYCLE,
	ON_FOOT,
	STILL,
	TILTING,
	UNKNOWN,
	WALKING,
	RUNNING;

	/**
	 * Any code not listed, including DetectedActivity.UNKNOWN, falls through to UNKNOWN.
	 */
	public static MotionType getType(final int detectedActivity) {
		switch (detectedActivity) {
			case DetectedActivity.IN_VEHICLE:
				return IN_VEHICLE;
			case DetectedActivity.ON_BICYCLE:
				return ON_BICYCLE;
			case DetectedActivity.ON_FOOT:
				return ON_FOOT;
			case DetectedActivity.RUNNING:
				return RUNNING;
			case DetectedActivity.STILL:
				return STILL;
			case DetectedActivity.TILTING:
				return TILTING;
			case DetectedActivity.WALKING:
				return WALKING;
			default:
				return UNKNOWN;
		}
	}

	public static MotionType getType(final DetectedActivity mostProbableActivity) {
		return MotionType.getType(mostProbableActivity.getType());
	}

	/**
	 * Reverse mapping. UNKNOWN reaches the default and returns DetectedActivity.UNKNOWN, so a
	 * round trip from any listed code gives back the same code.
	 */
	public static int getDetectedActivity(final MotionType motionType) {
		switch (motionType) {
			case STILL:
				return DetectedActivity.STILL;
			case TILTING:
				return DetectedActivity.TILTING;
			case WALKING:
				return DetectedActivity.WALKING;
			case RUNNING:
				return DetectedActivity.RUNNING;
			case ON_FOOT:
				return DetectedActivity.ON_FOOT;
			case IN_VEHICLE:
				return DetectedActivity.IN_VEHICLE;
			case ON_BICYCLE:
				return DetectedActivity.ON_BICYCLE;
			default:
				return DetectedActivity.UNKNOWN;
		}
	}

}
