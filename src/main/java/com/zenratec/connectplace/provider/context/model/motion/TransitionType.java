/*
 * Maps the ActivityTransition enter and exit codes to enum names. Every other integer becomes
 * ACTIVITY_TRANSITION_UNKNOWN, which has no library counterpart.
 */
package com.zenratec.connectplace.provider.context.model.motion;

import com.google.android.gms.location.ActivityTransition;

public enum TransitionType {

	ACTIVITY_TRANSITION_ENTER,
	ACTIVITY_TRANSITION_EXIT,
	ACTIVITY_TRANSITION_UNKNOWN;

	public static TransitionType getType(final int type) {
		switch (type) {
			case ActivityTransition.ACTIVITY_TRANSITION_ENTER:
				return ACTIVITY_TRANSITION_ENTER;
			case ActivityTransition.ACTIVITY_TRANSITION_EXIT:
				return ACTIVITY_TRANSITION_EXIT;
			default:
				return ACTIVITY_TRANSITION_UNKNOWN;
		}
	}
}
