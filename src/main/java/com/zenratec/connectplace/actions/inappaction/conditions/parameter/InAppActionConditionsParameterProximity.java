package com.zenratec.connectplace.actions.inappaction.conditions.parameter;

import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;

/**
 * Adds to the state whether the place was in the action proximity at the last detection, and for
 * how many detections in a row that reading has not changed.
 */
public class InAppActionConditionsParameterProximity extends InAppActionConditionsParameter {

	private boolean inProximityForAction;
	private int countSameProximity;

	public InAppActionConditionsParameterProximity(PlaceInAppAction placeInAppAction) {
		super(placeInAppAction);
	}

	public boolean isInProximityForAction() {
		return inProximityForAction;
	}

	public void setInProximityForAction(boolean inProximityForAction) {
		this.inProximityForAction = inProximityForAction;
	}

	public int getCountSameProximity() {
		return countSameProximity;
	}

	public void increaseCountSameProximity() {
		countSameProximity++;
	}

	public void countSameProximityReset() {
		countSameProximity = 0;
	}
}
