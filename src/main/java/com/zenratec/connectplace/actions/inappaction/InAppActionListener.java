package com.zenratec.connectplace.actions.inappaction;

import com.zenratec.connectplace.actions.inappaction.enums.InAppActionRemoveStatus;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;

/**
 * Implemented by the app to show and remove in-app actions. At most one action is shown at a
 * time.
 */
public interface InAppActionListener {

    /**
     * @param placeInAppAction        the action to show
     * @param inAppActionStatusManager lets the app report that the action is done
     * @return true when the action is shown; false lets the manager try again on the next detection
     */
    boolean createInAppAction(PlaceInAppAction placeInAppAction, InAppActionStatusManager inAppActionStatusManager);

    /**
     * @return true when the action is removed; false keeps it current
     */
    boolean removeInAppAction(PlaceInAppAction placeInAppAction, InAppActionRemoveStatus inAppActionRemoveStatus);
}
