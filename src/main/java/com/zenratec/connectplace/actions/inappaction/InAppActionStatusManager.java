package com.zenratec.connectplace.actions.inappaction;

import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;

/**
 * Given to the app with a shown action, so it can report that the action is done. The manager
 * then forgets the action at the next detection.
 */
public class InAppActionStatusManager {

    private final InAppActionConditionsCache inAppActionConditionsCache;
    private final PlaceInAppAction placeInAppAction;

    public InAppActionStatusManager(InAppActionConditionsCache inAppActionConditionsCache, PlaceInAppAction placeInAppAction) {
        this.inAppActionConditionsCache = inAppActionConditionsCache;
        this.placeInAppAction = placeInAppAction;
    }

    public void actionIsDone() {
        InAppActionConditionsParameter parameter = inAppActionConditionsCache.get(placeInAppAction);
        if (parameter != null) {
            parameter.actionIsDone();
            inAppActionConditionsCache.put(placeInAppAction, parameter);
        }
    }
}
