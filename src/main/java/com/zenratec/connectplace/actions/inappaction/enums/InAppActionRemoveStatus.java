package com.zenratec.connectplace.actions.inappaction.enums;

/**
 * Why a shown in-app action is removed.
 */
public enum InAppActionRemoveStatus {
	CONDITION_INVALID,
	PLACE_EXIT
}
