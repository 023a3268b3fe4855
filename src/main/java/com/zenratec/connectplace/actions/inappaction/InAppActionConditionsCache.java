/*
 * Keeps, for up to 50 places, the condition-parameter object that decides whether a place's in-app
 * action may be shown. For each detected place, updatePlacesInAppActionConditionsIfNeeded picks a
 * conditions strategy by key, reuses the cached parameter or builds a new one by reflection, lets
 * the strategy update it, and stores it back. get and put give direct access to the same LRU map.
 */
package com.zenratec.connectplace.actions.inappaction;

import android.util.LruCache;

import androidx.annotation.VisibleForTesting;

import com.zenratec.connectplace.actions.inappaction.conditions.InAppActionConditions;
import com.zenratec.connectplace.actions.inappaction.conditions.parameter.InAppActionConditionsParameter;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.common.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.List;

public class InAppActionConditionsCache {

    /**
     * The size counts entries, because the LruCache is built with the default sizeOf of 1 per
     * entry; adding a 51st place evicts the least recently used one.
     */
    static final int LRU_CACHE_SIZE = 50;
    private static final String TAG = "InAppActionConditionsCache";
    private final LruCache<PlaceInAppAction, InAppActionConditionsParameter> inAppActionConditionsParameterCache = new LruCache<>(LRU_CACHE_SIZE);

    public void updatePlacesInAppActionConditionsIfNeeded(List detectedPlaceInAppAction, Hashtable<String, InAppActionConditions> conditionsStrategies) {
        InAppActionConditions strategy;
        for (int i = 0; i < detectedPlaceInAppAction.size(); i++) {
            //get the current place
            PlaceInAppAction place = (PlaceInAppAction) detectedPlaceInAppAction.get(i);

            // is valid
            if (place != null) {
                // Keys are tried in order: the place's custom conditions, then its default
                // conditions if non-empty, then "none". If the table has no strategy for that key,
                // the null strategy makes the build step throw, the exception is caught below, and
                // that place's cached entry stays as it was.
                if (place.hasCustomConditions()) {
                    strategy = conditionsStrategies.get(place.getCustomConditions());
                } else if (place.getDefaultConditions() != null && place.getDefaultConditions().length() > 0) {
                    strategy = conditionsStrategies.get(place.getDefaultConditions());
                } else {
                    strategy = conditionsStrategies.get("none");
                }
                try {
                    InAppActionConditionsParameter parameter = buildPlaceInAppActionConditionsParameter(strategy, place);
                    strategy.updateInAppActionConditionsParameter(parameter);
                    // Stored even when the parameter was reused, which also marks the place as
                    // most recently used.
                    inAppActionConditionsParameterCache.put(place, parameter);
                } catch (Exception e) {
                    // A failure, such as a missing strategy or constructor, affects only this
                    // place, and the loop goes on with the next one.
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
    }

    @VisibleForTesting
    InAppActionConditionsParameter buildPlaceInAppActionConditionsParameter(InAppActionConditions strategies, PlaceInAppAction place) throws Exception {
        // Reusing a parameter of the expected class keeps its state, such as action status, across
        // detections; a parameter of another class is replaced by a new one and its state is
        // dropped.
        InAppActionConditionsParameter inAppActionConditionsParameter = inAppActionConditionsParameterCache.get(place);
        //if the place is not in the cache yet or the place is cached
        //but with PlaceInAppActionConditionsParameter of a different implementation
        //than the one expected by the strategy
        if (inAppActionConditionsParameter == null) {
            //create the new PlaceInAppActionConditionsParameter class of a certain implementation
            inAppActionConditionsParameter = buildInAppActionConditionsParameter(strategies, place);
        } else if (!strategies.getInAppActionParameterClass().isInstance(inAppActionConditionsParameter)) {
            //create the correct implementation of PlaceInAppActionConditionsParameter for the place
            inAppActionConditionsParameter = buildInAppActionConditionsParameter(strategies, place);
        }

        return inAppActionConditionsParameter;
    }

    @VisibleForTesting
    InAppActionConditionsParameter buildInAppActionConditionsParameter(InAppActionConditions strategies, PlaceInAppAction place) throws Exception {
        // getConstructor finds only a public constructor that takes exactly a PlaceInAppAction; if
        // the parameter class lacks one, NoSuchMethodException goes to the caller.
        Constructor<? extends InAppActionConditionsParameter> c = strategies.getInAppActionParameterClass().getConstructor(PlaceInAppAction.class);

        return c.newInstance(place);
    }

    public InAppActionConditionsParameter get(PlaceInAppAction key) {
        return inAppActionConditionsParameterCache.get(key);
    }

    public void put(PlaceInAppAction key, InAppActionConditionsParameter value) {
        inAppActionConditionsParameterCache.put(key, value);
    }

    public LruCache<PlaceInAppAction, InAppActionConditionsParameter> getInAppActionConditionsParameterCache() {
        return inAppActionConditionsParameterCache;
    }
}
