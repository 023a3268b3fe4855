package com.zenratec.connectplace.actions.inappaction.updater;

/**
 * Parameters of the in-app action strategies.
 */
public class InAppActionConditionsDefaultUpdater {

	/**
	 * In milliseconds.
	 */
	private int maxTimeBeforeReset;

	public InAppActionConditionsDefaultUpdater(int maxTimeBeforeReset) {
		this.maxTimeBeforeReset = maxTimeBeforeReset;
	}

	public int getMaxTimeBeforeReset() {
		return maxTimeBeforeReset;
	}
}
