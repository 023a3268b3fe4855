/*
 * Makes Gson skip every field named __robo_data__ in any class, while never excluding a whole
 * class.
 */
package com.zenratec.connectplace.common.utils.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Exclusion strategy for Gson
 */
public class LocationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getName().equals("__robo_data__");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
