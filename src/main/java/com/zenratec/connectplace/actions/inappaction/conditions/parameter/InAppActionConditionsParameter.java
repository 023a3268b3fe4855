/*
 * Holds the state of one place's in-app action across detections. The status starts at
 * WAITING_FOR_ACTION and moves to ACTION_IN_PROGRESS or DONE through the mutators below. A
 * strategy writes conditionValid, readyForAction and the reset deadline.
 * InAppActionStatusManager.actionIsDone gets this object from the cache, marks it DONE and puts it
 * back.
 */
package com.zenratec.connectplace.actions.inappaction.conditions.parameter;

import com.zenratec.connectplace.actions.inappaction.enums.InAppActionActionStatus;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;

/**
 * The state of the in-app action of one place, updated by its strategy at each detection.
 * Built by reflection from its public (PlaceInAppAction) constructor.
 */
public class InAppActionConditionsParameter {

	private final PlaceInAppAction placeInAppAction;
	private InAppActionActionStatus actionStatus;
	private boolean conditionValid;
	private boolean readyForAction;
	/**
	 * The elapsedRealtime after which a DONE action may be shown again; it stays 0 until a
	 * strategy sets it.
	 */
	private long maxTimeBeforeActionDoneReset;

	public InAppActionConditionsParameter(PlaceInAppAction placeInAppAction) {
		this.placeInAppAction = placeInAppAction;
		// Only the status gets a starting value; both flags start false and the deadline starts at
		// 0.
		this.actionStatus = InAppActionActionStatus.WAITING_FOR_ACTION;
	}

	public PlaceInAppAction getPlaceInAppAction() {
		return placeInAppAction;
	}

	public InAppActionActionStatus getActionStatus() {
		return actionStatus;
	}

	/**
	 * Lets an updater write whatever status updateInAppActionActionStatus computed, not only DONE
	 * or ACTION_IN_PROGRESS.
	 */
	public void setInAppActionActionStatus(InAppActionActionStatus actionStatus) {
		this.actionStatus = actionStatus;
	}

	public void actionIsDone() {
		this.actionStatus = InAppActionActionStatus.DONE;
	}

	public void actionIsInProgress() {
		this.actionStatus = InAppActionActionStatus.ACTION_IN_PROGRESS;
	}

	public boolean isConditionValid() {
		return conditionValid;
	}

	public void setConditionValid(boolean conditionValid) {
		this.conditionValid = conditionValid;
	}

	public boolean isReadyForAction() {
		return readyForAction;
	}

	public void setReadyForAction(boolean readyForAction) {
		this.readyForAction = readyForAction;
	}

	public long getMaxTimeBeforeActionDoneReset() {
		return maxTimeBeforeActionDoneReset;
	}

	public void setMaxTimeBeforeActionDoneReset(long maxTimeBeforeActionDoneReset) {
		this.maxTimeBeforeActionDoneReset = maxTimeBeforeActionDoneReset;
	}

	@Override
	public String toString() {
		// getClass() prints the subclass name, e.g. InAppActionConditionsParameterProximity, and
		// placeId shows as null when there is no action.
		return getClass().getSimpleName() + " [ placeId=" + (placeInAppAction != null ? placeInAppAction.getPlaceId() : null)
				+ ", actionStatus=" + actionStatus + ", conditionValid=" + conditionValid + ", readyForAction=" + readyForAction
				+ ", maxTimeBeforeActionDoneReset=" + maxTimeBeforeActionDoneReset + " ]";
	}
}
