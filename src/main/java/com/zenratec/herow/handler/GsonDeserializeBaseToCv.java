package com.zenratec.herow.handler;

import android.content.ContentValues;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Turns a server entity into the ContentValues of its row: the server "id" goes to idMongo and
 * "deleted" (false when absent) to deleted. Subclasses add their own columns.
 */
public class GsonDeserializeBaseToCv implements JsonDeserializer<ContentValues> {

    public GsonDeserializeBaseToCv() {
    }

    @Override
    public ContentValues deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        ContentValues contentValues = new ContentValues();
        contentValues.put("idMongo", getString(jsonObject, "id"));
        JsonElement deleted = jsonObject.get("deleted");
        contentValues.put("deleted", deleted != null && !deleted.isJsonNull() && deleted.getAsBoolean());
        return contentValues;
    }

    /**
     * Null when the member is absent, null or not a primitive.
     */
    protected static String getString(JsonObject jsonObject, String member) {
        JsonElement element = jsonObject.get(member);
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        return element.getAsString();
    }
}
