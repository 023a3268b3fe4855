package com.zenratec.connectplace.actions.inappaction.conditions;

import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;
import com.zenratec.connectplace.actions.inappaction.enums.InAppActionActionStatus;

/**
 * Computes the new status and deadline of a parameter.
 */
public interface InAppActionConditionsUpdater {

	/**
	 * @return the elapsedRealtime after which a DONE action may be shown again
	 */
	long updateMaxTimeBeforeActionDoneReset(InAppActionConditionsParameter inAppActionConditionsParameter);

	InAppActionActionStatus updateInAppActionActionStatus(InAppActionConditionsParameter inAppActionConditionsParameter);
}
