/*
 * Abstract base for in-app action conditions that recomputes a conditions parameter on each
 * update: first its validity (computed by the subclass's isConditionValid), then its action
 * status, then its readiness, and finally, unless the action is DONE, its reset deadline. Validity
 * must come first because both the status and the readiness read it. The status goes back from
 * DONE to WAITING_FOR_ACTION once the condition turns invalid or the deadline passes. The reset
 * delay starts at one minute and can be replaced at runtime through updateParameters.
 */
package com.zenratec.connectplace.actions.inappaction.conditions;

import android.os.SystemClock;

import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;
import com.zenratec.connectplace.actions.inappaction.enums.InAppActionActionStatus;
import com.zenratec.connectplace.actions.inappaction.updater.InAppActionConditionsDefaultUpdater;
import com.zenratec.connectplace.common.utils.ParameterUpdater;

import static com.zenratec.connectplace.actions.inappaction.enums.InAppActionActionStatus.DONE;
import static com.zenratec.connectplace.actions.inappaction.enums.InAppActionActionStatus.WAITING_FOR_ACTION;

public abstract class InAppActionConditionsDefault
		implements InAppActionConditions, InAppActionConditionsUpdater, ParameterUpdater<InAppActionConditionsDefaultUpdater> {

	/**
	 * One minute in milliseconds, the same unit as SystemClock.elapsedRealtime().
	 */
	private static final int MAX_TIME_BEFORE_RESET = 60 * 1000;

	private int maxTimeBeforeReset;

	public InAppActionConditionsDefault() {
		maxTimeBeforeReset = MAX_TIME_BEFORE_RESET;
	}

	public InAppActionConditionsDefault(int maxTimeBeforeReset) {
		this.maxTimeBeforeReset = maxTimeBeforeReset;
	}

	@Override
	public Class<? extends InAppActionConditionsParameter> getInAppActionParameterClass() {
		return InAppActionConditionsParameter.class;
	}

	@Override
	public boolean isReadyForAction(InAppActionConditionsParameter inAppActionConditionsParameter) {
		return inAppActionConditionsParameter.getActionStatus() == WAITING_FOR_ACTION && inAppActionConditionsParameter.isConditionValid();
	}

	@Override
	public void updateInAppActionConditionsParameter(InAppActionConditionsParameter inAppActionConditionsParameter) {
		// Order matters: the status check reads the freshly set validity, and readiness reads both
		// validity and the new status.
		inAppActionConditionsParameter.setConditionValid(isConditionValid(inAppActionConditionsParameter));
		inAppActionConditionsParameter.setInAppActionActionStatus(updateInAppActionActionStatus(inAppActionConditionsParameter));
		inAppActionConditionsParameter.setReadyForAction(isReadyForAction(inAppActionConditionsParameter));
		// The deadline keeps moving forward while the action is not DONE and freezes once it is,
		// so a DONE status lasts at most maxTimeBeforeReset past the last update before it became
		// DONE.
		if (inAppActionConditionsParameter.getActionStatus() != DONE) {
			inAppActionConditionsParameter.setMaxTimeBeforeActionDoneReset(updateMaxTimeBeforeActionDoneReset(inAppActionConditionsParameter));
		}
	}

	@Override
	public long updateMaxTimeBeforeActionDoneReset(InAppActionConditionsParameter inAppActionConditionsParameter) {
		// Deadline on the monotonic clock, e.g. elapsedRealtime 100000 plus 60000 gives 160000.
		return SystemClock.elapsedRealtime() + maxTimeBeforeReset;
	}

	@Override
	public InAppActionActionStatus updateInAppActionActionStatus(InAppActionConditionsParameter inAppActionConditionsParameter) {

		// The deadline is read before this update refreshes it, so a value that has already
		// expired resets the status even when the condition is still valid.
		if ((inAppActionConditionsParameter.getActionStatus() == DONE && !inAppActionConditionsParameter.isConditionValid())
				|| inAppActionConditionsParameter.getMaxTimeBeforeActionDoneReset() < SystemClock.elapsedRealtime()) {
			return WAITING_FOR_ACTION;
		} else {
			return inAppActionConditionsParameter.getActionStatus();
		}
	}

	@Override
	public void updateParameters(InAppActionConditionsDefaultUpdater inAppActionConditionsDefaultUpdater) {
		// Later deadlines use the new delay; a deadline that is already stored keeps its value.
		this.maxTimeBeforeReset = inAppActionConditionsDefaultUpdater.getMaxTimeBeforeReset();
	}

}
