/*
 * Decides which single in-app action, out of the places detected in the foreground, is shown at a
 * time, and tells a listener to show or remove it. Each detection pass keeps only in-app places,
 * refreshes their condition parameters in InAppActionConditionsCache using the strategies
 * registered by key, then checks the current action and, if none remains, offers the first ready
 * place to the listener. The current place and the cache carry state from one pass to the next,
 * and nothing is shown or removed while no listener is set. Registered PlaceResult callbacks,
 * starting with a ContentReader, are told when content is displayed.
 */
package com.zenratec.connectplace.actions.inappaction;

import android.content.Context;
import android.util.LruCache;

import androidx.annotation.VisibleForTesting;

import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditions;
import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditionsBasic;
import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditionsDefault;
import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditionsEqual;
import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditionsInferior;
import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditionsSuperior;
import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;
import com.zenratec.connectplace.actions.inappaction.enums.InAppActionActionStatus;
import com.zenratec.connectplace.actions.inappaction.enums.InAppActionRemoveStatus;
import com.zenratec.connectplace.actions.inappaction.updater.InAppActionManagerUpdater;
import com.zenratec.connectplace.actions.media.ContentReader;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.actions.notification.builder.interfaces.PlaceResult;
import com.zenratec.connectplace.common.content.detection.InProximityInForeground;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.taskmanager.tools.TaskDebugingKt;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InAppActionManager<MyPlaceInAppAction extends PlaceInAppAction> implements ParameterUpdater<InAppActionManagerUpdater>, InProximityInForeground<MyPlaceInAppAction> {
    private static final String TAG = "InAppActionManager";
    /**
     * Maps each strategy's conditions key to the strategy; the cache picks a strategy for a place
     * by looking up the place's custom or default conditions key here.
     */
    private Hashtable<String, InAppActionConditions> conditionsDictionary;
    private PlaceInAppAction currentPlaceInAppAction;
    private InAppActionListener inAppActionListener;
    private InAppActionConditionsCache inAppActionConditionsCache = new InAppActionConditionsCache();
    private ContentReader contentReader;
    private List<PlaceResult> placeResults;

    public InAppActionManager(Context context) {
        this.contentReader = new ContentReader(context);
        this.placeResults = new ArrayList<>();
        // The ContentReader is registered first, so it is notified of every displayed action.
        registerPlaceResult(contentReader);
        initializeStrategies();
    }

    private void initializeStrategies() {
        if (conditionsDictionary == null) {
            conditionsDictionary = new Hashtable<>();
        }
        addInAppActionConditions(new InAppActionConditionsEqual());
        addInAppActionConditions(new InAppActionConditionsSuperior());
        addInAppActionConditions(new InAppActionConditionsInferior());
        addInAppActionConditions(new InAppActionConditionsBasic());
    }

    public void addInAppActionConditions(InAppActionConditions strategy) {
        if (strategy != null) {
            // A strategy whose key is already present replaces the existing one; a null strategy
            // is ignored.
            conditionsDictionary.put(strategy.getConditionsKey(), strategy);
        }
    }

    @Override
    public void updateParameters(InAppActionManagerUpdater updater) {
        for (Iterator<Map.Entry<String, InAppActionConditions>> it = conditionsDictionary.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, InAppActionConditions> entry = it.next();
            InAppActionConditions strategy = entry.getValue();
            // Only strategies that extend InAppActionConditionsDefault take the updater's
            // default-conditions parameters; the others are left unchanged.
            if (strategy instanceof InAppActionConditionsDefault) {
                ((InAppActionConditionsDefault) strategy).updateParameters(updater.getInAppActionConditionsDefaultUpdater());
            }
        }
    }

    @Override
    public void proximityContentsInForeground(List<MyPlaceInAppAction> detectedPlaceInAppAction) {
        List<MyPlaceInAppAction> placesInAppAction = new ArrayList<>();
        for (MyPlaceInAppAction place : detectedPlaceInAppAction) {
            if (place.isInApp()) placesInAppAction.add(place);
        }

        TaskDebugingKt.debugTaskVerbose("placesInAppAction=" + placesInAppAction);
        Logger.d(TAG, "proximityContentsInForeground, " + placesInAppAction.size() + " PlaceInAppAction detected");

        //try to generate new PlaceInAppActionConditionsParameter
        //for the places
        inAppActionConditionsCache.updatePlacesInAppActionConditionsIfNeeded(placesInAppAction, conditionsDictionary);

        // The cache was refreshed above even without a listener, but showing and removing actions
        // need one.
        if (inAppActionListener != null ) {
            if (currentPlaceInAppAction != null) {
                //if there is a current displayed place, update its status or remove it if it is no longer detected
                updateCurrentPlaceInAppAction(placesInAppAction);
            }

            // Checked again instead of using else, so a current action cleared just above frees
            // the slot and another place can be shown in the same pass.
            if (currentPlaceInAppAction == null) {
                //if after updating the currentPlace in app action, we still have no an action to display,
                // display a valid action, if any
                createPlaceInAppAction(placesInAppAction);
            }
        }
    }

    @VisibleForTesting
    void updateCurrentPlaceInAppAction(List<MyPlaceInAppAction> placesInAppAction) {
        // Example: if the current place has left the detected list, the listener is asked to
        // remove it with PLACE_EXIT; if it is still detected but its parameter is no longer in
        // progress, it is forgotten without calling the listener; if it is in progress but its
        // condition has turned invalid, it is removed with CONDITION_INVALID.
        if (placesInAppAction.contains(currentPlaceInAppAction)) {
            InAppActionConditionsParameter parameter = inAppActionConditionsCache.get(currentPlaceInAppAction);
            if (parameter != null) {
                //check if the currentPlaceInAppAction has already been read
                if (parameter.getActionStatus() != InAppActionActionStatus.ACTION_IN_PROGRESS) {
                    //the action is considered to be already performed
                    //forget the currentPlaceInAppAction, as the currentPlaceInAppAction action was already performed
                    currentPlaceInAppAction = null;
                } //check if the currentPlaceInAppAction place in app action is still valid
                else if (!parameter.isConditionValid()) {
                    //the place condition is no longer valid
                    removePlaceInAppAction(currentPlaceInAppAction, InAppActionRemoveStatus.CONDITION_INVALID);
                }
            } else {
                // Happens, for instance, after the entry was evicted from the 50-entry LRU cache;
                // the current place is then left unchanged.
                Logger.e(TAG, "The current: " + currentPlaceInAppAction + " place is not in the cache, his status can't be updated...");
            }
        } else {
            removePlaceInAppAction(currentPlaceInAppAction, InAppActionRemoveStatus.PLACE_EXIT);
        }
    }

    @VisibleForTesting
    void removePlaceInAppAction(PlaceInAppAction currentPlaceInAppAction, InAppActionRemoveStatus status) {
        // The listener decides: only when it returns true is the parameter marked done and the
        // current place cleared, otherwise the place stays current.
        if (inAppActionListener.removeInAppAction(this.currentPlaceInAppAction, status)) {
            Logger.d(TAG, "removed inAppAction: " + this.currentPlaceInAppAction + ", with status: " + status);
            InAppActionConditionsParameter parameter = inAppActionConditionsCache.get(currentPlaceInAppAction);
            if (parameter != null) {
                parameter.actionIsDone();
                // Putting it back also refreshes its recency in the LRU cache.
                inAppActionConditionsCache.put(currentPlaceInAppAction, parameter);
            } else {
                Logger.e(TAG, "The current: " + this.currentPlaceInAppAction + " place is not in the cache, his status can't be removed...");
            }

            this.currentPlaceInAppAction = null;
        }
    }

    @VisibleForTesting
    void createPlaceInAppAction(List<MyPlaceInAppAction> placesInAppAction) {
        // Places are tried in list order; the first one that is ready and that the listener
        // accepts becomes current, so later places wait for a following pass.
        for (int i = 0; i < placesInAppAction.size(); i++) {
            PlaceInAppAction placeInAppAction = placesInAppAction.get(i);
            InAppActionConditionsParameter displayCondition = inAppActionConditionsCache.get(placeInAppAction);
            if (displayCondition != null) {
                if (displayCondition.isReadyForAction()) {
                    InAppActionStatusManager inAppActionStatusManager = new InAppActionStatusManager(inAppActionConditionsCache, placeInAppAction);

                    if (inAppActionListener.createInAppAction(placeInAppAction, inAppActionStatusManager)) {
                        Logger.d(TAG, "displayed inAppAction: " + placeInAppAction);
                        currentPlaceInAppAction = placeInAppAction;
                        // Marked in progress, so updateCurrentPlaceInAppAction keeps it current on
                        // later passes until its status changes or its condition turns invalid.
                        displayCondition.actionIsInProgress();
                        for (PlaceResult placeResult : placeResults) {
                            placeResult.onPlaceContentDisplayed(currentPlaceInAppAction);
                        }

                        return;
                    }
                }

                // Places that are not ready, or that the listener refused, are put back, which
                // refreshes their recency in the LRU cache; places with no parameter are skipped.
                inAppActionConditionsCache.put(placeInAppAction, displayCondition);
            }
        }
    }

    public void setInAppActionListener(InAppActionListener inAppActionListener) {
        this.inAppActionListener = inAppActionListener;
    }

    /**
     * Without a listener, later passes still refresh the cache but neither show nor remove
     * actions, and the current place stays as it is.
     */
    public void removeInAppActionListener() {
        this.inAppActionListener = null;
    }

    Hashtable<String, InAppActionConditions> getConditionsDictionary() {
        return conditionsDictionary;
    }

    PlaceInAppAction getCurrentPlaceInAppAction() {
        return currentPlaceInAppAction;
    }

    void setCurrentPlaceInAppAction(PlaceInAppAction currentPlaceInAppAction) {
        this.currentPlaceInAppAction = currentPlaceInAppAction;
    }

    InAppActionConditionsCache getInAppActionConditionsCache() {
        return inAppActionConditionsCache;
    }

    LruCache<PlaceInAppAction, InAppActionConditionsParameter> getPlacesInAppActionConditionsParameterCache() {
        return inAppActionConditionsCache.getInAppActionConditionsParameterCache();
    }

    /**
     * Register listener for content callbacks
     *
     * @param placeResult PlaceContent listener
     */
    public void registerPlaceResult(PlaceResult placeResult) {
        placeResults.add(placeResult);
    }

    /**
     * Enable accessibility feature for technical demo
     */
    public void enableDemoAccessibility() {
        // Affects only the ContentReader; it stays registered as a PlaceResult either way.
        contentReader.enableReader();
    }

    /**
     * Disable accessibility feature
     */
    public void disableDemoAccessibility() {
        contentReader.disableReader();
    }
}
