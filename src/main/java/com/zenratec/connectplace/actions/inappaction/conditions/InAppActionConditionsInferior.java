/*
 * Proximity condition that counts as met when the place is at the desired proximity or closer,
 * ordered IMMEDIATE, NEAR, FAR. It reuses the streak counting and hysteresis of the equal
 * condition and only replaces the comparison. A desired proximity of UNKNOWN never matches, and
 * neither does a missing current proximity. For example, a desired NEAR accepts a current NEAR or
 * IMMEDIATE and rejects FAR.
 */
package com.zenratec.connectplace.actions.inappaction.conditions;

import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.common.content.PlaceProximity;
import com.zenratec.connectplace.common.utils.Logger;

public class InAppActionConditionsInferior extends InAppActionConditionsEqual {

    public static final String INFERIOR_CONDITIONS_KEY = "<=";

    @Override
    public boolean isInProximityForAction(PlaceInAppAction placeInAppAction){
        if (placeInAppAction.getPlaceProximity() == null) {
            return false;
        }
        PlaceProximity.PLACE_PROXIMITY currentProximity = placeInAppAction.getPlaceProximity();
        PlaceProximity.PLACE_PROXIMITY desiredProximity = placeInAppAction.getActionProximity();
        Logger.d(TAG, "%1$s - currentProx: %2$s - desiredProx: %3$s", placeInAppAction.getPlaceId(), currentProximity, desiredProximity);
        // UNKNOWN as a target cannot be compared with anything, so the action never counts as in
        // proximity.
        if (desiredProximity == PlaceProximity.PLACE_PROXIMITY.UNKNOWN){
            return false;
        }   else if (desiredProximity == PlaceProximity.PLACE_PROXIMITY.IMMEDIATE){
            return currentProximity == PlaceProximity.PLACE_PROXIMITY.IMMEDIATE;
        } else if (desiredProximity == PlaceProximity.PLACE_PROXIMITY.NEAR){
            return currentProximity == PlaceProximity.PLACE_PROXIMITY.NEAR
                    || currentProximity == PlaceProximity.PLACE_PROXIMITY.IMMEDIATE;
        } else {
            // Reached for a desired FAR. Any known current proximity is at least that close, so
            // only UNKNOWN is rejected.
            return currentProximity == PlaceProximity.PLACE_PROXIMITY.FAR
                    || currentProximity == PlaceProximity.PLACE_PROXIMITY.NEAR
                    || currentProximity == PlaceProximity.PLACE_PROXIMITY.IMMEDIATE;
        }
    }

    @Override
    public String getConditionsKey() {
        return INFERIOR_CONDITIONS_KEY;
    }
}
