/*
 * Wraps the settings handed to the InAppActionManager, which currently hold one object: the
 * strategy defaults, including the reset delay in milliseconds.
 */
package com.zenratec.connectplace.actions.inappaction.updater;

/**
 * Parameters of the InAppActionManager.
 */
public class InAppActionManagerUpdater {

	private InAppActionConditionsDefaultUpdater inAppActionConditionsDefaultUpdater;

	public InAppActionManagerUpdater(InAppActionConditionsDefaultUpdater inAppActionConditionsDefaultUpdater) {
		this.inAppActionConditionsDefaultUpdater = inAppActionConditionsDefaultUpdater;
	}

	public InAppActionConditionsDefaultUpdater getInAppActionConditionsDefaultUpdater() {
		return inAppActionConditionsDefaultUpdater;
	}
}
