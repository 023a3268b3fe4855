/*
 * Proximity condition that counts as met when the place's current proximity equals the proximity
 * the action asks for. Each update first works out whether the place is in proximity and keeps a
 * streak count of consecutive updates with the same result, then hands over to the base update,
 * which calls isConditionValid. Validity has hysteresis: it turns on only after a long enough
 * in-proximity streak, and it turns off only after a long enough out-of-proximity streak.
 * Subclasses change only the proximity comparison.
 */
package com.zenratec.connectplace.actions.inappaction.conditions;

import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;
import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameterProximity;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.common.content.PlaceProximity;
import com.zenratec.connectplace.common.utils.Logger;

public class InAppActionConditionsEqual extends InAppActionConditionsDefault {

    public static final String EQUAL_CONDITIONS_KEY = "=";

    public static final String TAG = "InAppActionConditionsEqual";

    /**
     * Default number of same-result updates tolerated out of proximity before a valid condition
     * turns invalid.
     */
    private static final int MAX_COUNT_PROXIMITY_TO_RESET = 8;
    /**
     * Default streak that must be exceeded while in proximity before an invalid condition turns
     * valid.
     */
    private static final int MAX_COUNT_PROXIMITY_BEFORE_ACTION = 3;
    private final int maxCountProximityToReset;
    private final int maxCountProximityBeforeAction;

    public InAppActionConditionsEqual() {
        this(MAX_COUNT_PROXIMITY_TO_RESET, MAX_COUNT_PROXIMITY_BEFORE_ACTION);
    }


    public InAppActionConditionsEqual(int maxCountProximityToReset, int maxCountProximityBeforeAction) {
        super();
        this.maxCountProximityToReset = maxCountProximityToReset;
        this.maxCountProximityBeforeAction = maxCountProximityBeforeAction;
    }

    public boolean isInProximityForAction(PlaceInAppAction placeInAppAction) {
        // A place with no known current proximity is never counted as in proximity.
        if (placeInAppAction.getPlaceProximity() == null) {
            return false;
        }
        PlaceProximity.PLACE_PROXIMITY currentProximity = placeInAppAction.getPlaceProximity();
        PlaceProximity.PLACE_PROXIMITY desiredProximity = placeInAppAction.getActionProximity();
        Logger.d(TAG, "%1$s - currentProx: %2$s - desiredProx: %3$s", placeInAppAction.getPlaceId(), currentProximity, desiredProximity);
        return currentProximity == desiredProximity;
    }


    @Override
    public Class<? extends InAppActionConditionsParameter> getInAppActionParameterClass() {
        return InAppActionConditionsParameterProximity.class;
    }

    @Override
    public boolean isConditionValid(InAppActionConditionsParameter inAppActionConditionsParameter) {

        // The parameter must be the proximity type returned by getInAppActionParameterClass; any
        // other type makes this cast throw.
        InAppActionConditionsParameterProximity inAppActionConditionsParameterProximity = (InAppActionConditionsParameterProximity) inAppActionConditionsParameter;
        Logger.d(TAG, "%1$s - isConditionValid: %2$b - countSameProx: %3$d - maxCountProxToReset: %4$d- " +
                        "maxCountProxBeforeReset %5$d - isInProximityForActions: %6$b",
                inAppActionConditionsParameter.getPlaceInAppAction().getPlaceId(),
                inAppActionConditionsParameter.isConditionValid(),
                inAppActionConditionsParameterProximity.getCountSameProximity(),
                maxCountProximityToReset,
                maxCountProximityBeforeAction,
                inAppActionConditionsParameterProximity.isInProximityForAction());
        // With the defaults, an invalid condition needs an in-proximity streak count of at least 4
        // (greater than 3). A valid one stays valid while in proximity, and out of proximity it
        // stays valid up to a count of 8 and turns invalid at 9.
        if (inAppActionConditionsParameterProximity.isConditionValid()) {
            // Logically the same as count <= maxCountProximityToReset OR in proximity.
            return (inAppActionConditionsParameterProximity.getCountSameProximity() <= maxCountProximityToReset &&
                    !inAppActionConditionsParameterProximity.isInProximityForAction())
                    || inAppActionConditionsParameterProximity.isInProximityForAction();
        } else {
            return (inAppActionConditionsParameterProximity.getCountSameProximity() > maxCountProximityBeforeAction &&
                    inAppActionConditionsParameterProximity.isInProximityForAction());
        }
    }

    @Override
    public void updateInAppActionConditionsParameter(InAppActionConditionsParameter inAppActionConditionsParameter) {
        // Only proximity parameters get their flag and streak updated. This runs before the base
        // update so that isConditionValid sees the fresh values.
        if (inAppActionConditionsParameter instanceof InAppActionConditionsParameterProximity) {
            InAppActionConditionsParameterProximity inAppActionConditionsParameterProximity = (InAppActionConditionsParameterProximity) inAppActionConditionsParameter;
            inAppActionConditionsParameterProximity.setInProximityForAction(updateIsInProximityForAction(inAppActionConditionsParameterProximity));
        }
        super.updateInAppActionConditionsParameter(inAppActionConditionsParameter);
    }

    /**
     * Compares the newly computed result with the flag stored by the previous update. A repeat
     * increments the streak, and a change restarts it. The caller stores the returned value as the
     * new flag.
     */
    public boolean updateIsInProximityForAction(InAppActionConditionsParameterProximity inAppActionConditionsParameterProximity) {
        boolean isInProximityForAction = isInProximityForAction(inAppActionConditionsParameterProximity.getPlaceInAppAction());
        if (inAppActionConditionsParameterProximity.isInProximityForAction() == isInProximityForAction) {
            inAppActionConditionsParameterProximity.increaseCountSameProximity();
        } else {
            inAppActionConditionsParameterProximity.countSameProximityReset();
        }
        return isInProximityForAction;
    }


    @Override
    public String getConditionsKey() {
        return EQUAL_CONDITIONS_KEY;
    }

    @Override
    public String toString() {
        return "InAppActionConditionsEqual [ maxCountProximityToReset=" + maxCountProximityToReset + ", maxCountProximityBeforeAction=" + maxCountProximityBeforeAction + " ]";
    }
}
