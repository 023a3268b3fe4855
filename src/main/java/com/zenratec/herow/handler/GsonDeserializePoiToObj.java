/*
 * Turns one POI JSON element into a Poi model with the shared GsonProvider instance. An element
 * that lacks a "newCategories" key yields null, and typeOfT and context are not used.
 */
package com.zenratec.herow.handler;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.model.Poi;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonDeserializePoiToObj {

    private static final String TAG = "GsonDeserializePoiToObj";

    private final Gson gson;

    public GsonDeserializePoiToObj() {
        super();
        gson = GsonProvider.gson;
    }


    public Poi deserialize(JsonElement json, Type typeOfT,
                           JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObjectMain = json.getAsJsonObject();

        if (!jsonObjectMain.has("newCategories")) {
            return null;
        }

        // The whole element is bound, not just newCategories, so Poi's own field mapping decides
        // which keys are read.
        return gson.fromJson(json, Poi.class);
    }

}
