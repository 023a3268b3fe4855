package com.zenratec.connectplace.actions.inappaction.conditions;

import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;

/**
 * A strategy deciding when an in-app action is shown, found by its key in the conditions of a
 * place.
 */
public interface InAppActionConditions {

	String getConditionsKey();

	/**
	 * The parameter class this strategy works on. It needs a public constructor taking a
	 * PlaceInAppAction.
	 */
	Class<? extends InAppActionConditionsParameter> getInAppActionParameterClass();

	/**
	 * Updates the parameter with the latest detection of its place.
	 */
	void updateInAppActionConditionsParameter(InAppActionConditionsParameter inAppActionConditionsParameter);

	boolean isConditionValid(InAppActionConditionsParameter inAppActionConditionsParameter);

	boolean isReadyForAction(InAppActionConditionsParameter inAppActionConditionsParameter);
}
