package com.zenratec.connectplace.actions.inappaction.conditions;

import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;

/**
 * The strategy of places without conditions: the condition always holds, so the action is shown as
 * soon as the place is detected.
 */
public class InAppActionConditionsBasic extends InAppActionConditionsDefault {

	public static final String BASIC_CONDITIONS_KEY = "none";

	@Override
	public boolean isConditionValid(InAppActionConditionsParameter inAppActionConditionsParameter) {
		return true;
	}

	@Override
	public String getConditionsKey() {
		return BASIC_CONDITIONS_KEY;
	}
}
