/*
 * Serializes an object as a wrapper holding its concrete class name and its serialized form, and
 * on reading rebuilds it as that named class. This lets a value declared with a broader type
 * round-trip as its real class; GsonProvider registers it for PlaceLocation.
 */
package com.zenratec.connectplace.common.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * GSON interface adapter
 */
public class GsonInterfaceAdapter implements JsonSerializer, JsonDeserializer {

    /**
     * Both keys are fixed, so reading only accepts JSON shaped like the output of serialize: an
     * object with a class-name string entry and a data entry.
     */
    private final static String CLASSNAME = "GsonInterfaceAdapter.classname";
    private final static String DATA = "GsonInterfaceAdapter.data";

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty(CLASSNAME, src.getClass().getName());
        wrapper.add(DATA, context.serialize(src));
        return wrapper;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject wrapper = json.getAsJsonObject();
        // The wrapper must be a JSON object whose class-name entry is a string primitive.
        String className = ((JsonPrimitive) wrapper.get(CLASSNAME)).getAsString();
        Class<?> realClass = getObjectClass(className);
        return context.deserialize(wrapper.get(DATA), realClass);
    }

    public Class getObjectClass(String className) {
        try {
            // An unknown class name is rethrown as JsonParseException, so Gson callers see a
            // single failure type.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e.getMessage());
        }
    }
}
