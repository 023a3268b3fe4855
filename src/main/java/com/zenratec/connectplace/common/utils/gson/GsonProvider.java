/*
 * Builds, once at class initialization, the shared Gson that the file handlers use by default. It
 * carries the class-name wrapping adapter for PlaceLocation, the Location adapter, a date pattern
 * with milliseconds and zone offset, and a field exclusion rule.
 */
package com.zenratec.connectplace.common.utils.gson;

import android.location.Location;

import com.zenratec.connectplace.common.content.PlaceLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Factory to create a configured GSON
 */
public final class GsonProvider {

    public static final Gson gson = buildGson();

    private static Gson buildGson() {
        final GsonBuilder gsonBuilder = new GsonBuilder();

        // custom type adapters
        gsonBuilder.registerTypeAdapter(PlaceLocation.class, new GsonInterfaceAdapter());
        gsonBuilder.registerTypeAdapter(Location.class, new LocationGsonSerializer());
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        gsonBuilder.setExclusionStrategies(new LocationExclusionStrategy());

        return gsonBuilder.create();
    }
}
