package com.zenratec.connectplace.actions.inappaction.enums;

/**
 * The status of the in-app action of a place.
 */
public enum InAppActionActionStatus {
	WAITING_FOR_ACTION,
	ACTION_IN_PROGRESS,
	DONE
}
