/*
 * Turns one POI JSON object into ContentValues for a database row, starting from the columns the
 * base deserializer fills and adding columns taken from its "newCategories" object. The category
 * loop sends each category found in the table creator's dynamic-field map to insertWantedField,
 * whose columns are named by HerowPoiTableFieldsManagement.cleanColumnName. A category named
 * "Localisation" that is not in that map instead yields latitude, its cosine and longitude. The
 * "accesses" array and the category names are each stored as one pipe-delimited string such as
 * "|A|B|". The raw categories JSON is kept as well when the table creator's addPoiJson returns
 * true.
 */
package com.zenratec.herow.handler;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.model.HerowPoiTableCreator;
import com.zenratec.herow.model.HerowPoiTableFieldsManagement;
import com.zenratec.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GsonDeserializePoiToCv extends GsonDeserializeBaseToCv {

    private static final String TAG = "GsonDeserializePoi";

    private final HerowPoiTableCreator mHerowPoiTableCreator;
    private final Gson mGson;

    public GsonDeserializePoiToCv(HerowPoiTableCreator herowPoiTableCreator) {
        super();
        mHerowPoiTableCreator = herowPoiTableCreator;
        mGson = GsonProvider.gson;
    }

    @Override
    public ContentValues deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) throws JsonParseException {
        // The base deserializer runs first, and its result is the row that every later put
        // extends; it is computed even when this method then returns null.
        ContentValues contentValuesBase = super.deserialize(json, typeOfT, context);

        JsonObject jsonObjectMain = json.getAsJsonObject();

        // A POI without "newCategories" yields null instead of a partial row, so callers must
        // handle a null result.
        if (!jsonObjectMain.has("newCategories")) {
            return null;
        }

        JsonObject newCategories = jsonObjectMain.get("newCategories").getAsJsonObject();

        if (mHerowPoiTableCreator.addPoiJson()) {
            contentValuesBase.put("jsonObject",
                    mGson.toJson(newCategories));
        }

        HashMap<String, List<String>> dynamicFields = mHerowPoiTableCreator.getDynamicFields();

        Iterator iterator = newCategories.entrySet().iterator();
        insertAccessesValueField(contentValuesBase, json);
        StringBuilder categories = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            String category = (String) mapEntry.getKey();
            // Every category name is recorded, whether or not it adds columns; with the closing
            // pipe appended after the loop, two categories give "|Shop|Localisation|" and none
            // gives "|".
            categories.append("|").append(category);

            // A category in the dynamic-field map takes precedence, so "Localisation" produces
            // location columns only when it is not itself a configured dynamic category.
            if (dynamicFields.containsKey(category)) {
                insertWantedField(contentValuesBase, dynamicFields, category, (JsonElement) mapEntry.getValue());
            } else if (category.equals("Localisation")) {
                insertLocationValueField(contentValuesBase, (JsonElement) mapEntry.getValue());
            }

        }

        categories.append("|");
        contentValuesBase.put("categories", categories.toString());

        return contentValuesBase;
    }

    /**
     * Copies each field of the category's "fields" object that appears in the wanted list for that
     * category, keyed by the cleaned category and field column name. "fields" must exist and be an
     * object, and each wanted field must be an object; a wanted field without "value" is skipped
     * and leaves its column unset.
     */
    private void insertWantedField(ContentValues contentValues,
                                   Map<String, List<String>> dynamicFields, String category,
                                   JsonElement entryValue) {
        JsonObject fieldsObject = getFieldFromCategory(entryValue, "fields");

        List<String> wantedFields = dynamicFields.get(category);

        Iterator iterator = fieldsObject.entrySet().iterator();

        Log.d(TAG, "fields Object ", fieldsObject);

        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            String key = (String) mapEntry.getKey();
            if (wantedFields.contains(key)) {
                JsonObject objectValue = ((JsonElement) mapEntry.getValue()).getAsJsonObject();
                if (!objectValue.has("value")) {
                    continue;
                }
                contentValues.put(HerowPoiTableFieldsManagement.cleanColumnName(category, key), objectValue.get("value").getAsString());
            }

        }

    }

    /**
     * Stores the non-empty strings of the top-level "accesses" array as one pipe-delimited string,
     * so ["a", "", "b"] becomes "|a|b|" and an empty array gives "|"; a missing key leaves the
     * column unset.
     */
    private void insertAccessesValueField(ContentValues contentValuesBase, JsonElement json) {
        if (!json.getAsJsonObject().has("accesses")) {
            return;
        }
        JsonArray arrayAccess = json.getAsJsonObject().get("accesses").getAsJsonArray();

        // The anonymous TypeToken subclass keeps the generic ArrayList<String> type at runtime so
        // Gson can build a typed list.
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        List<String> list = new Gson().fromJson(arrayAccess, listType);
        if (list == null) {
            return;
        }
        StringBuilder accesses = new StringBuilder();

        for (String access : list) {
            if (!TextUtils.isEmpty(access)) {
                accesses.append("|").append(access);
            }
        }

        accesses.append("|");
        contentValuesBase.put("accesses", accesses.toString());

    }

    /**
     * Expects a "lat,lon" string. Both parts must be non-empty and contain a dot, otherwise
     * nothing is written. For example, "48.85,2.35" stores 48.85, the cosine of 48.85 degrees and 2.35.
     */
    private void insertLocationValueField(ContentValues contentValues, JsonElement entryValue) {

        // The Localisation category holds a "fields" object whose own "Localisation" entry carries
        // the coordinate string.
        JsonObject objectValue = getFieldFromCategory(entryValue, "fields").get("Localisation").getAsJsonObject();

        // A missing or JSON-null value becomes null, which the emptiness check then treats like an
        // empty string.
        String localisation = objectValue.has("value") && !(objectValue.get("value") instanceof JsonNull) ? objectValue.get("value").getAsString() : null;
        if (TextUtils.isEmpty(localisation)) {
            return;
        }

        String[] latitudeAndLongitude = localisation.split(",");
        if (latitudeAndLongitude.length == 2 && !TextUtils.isEmpty(latitudeAndLongitude[0])
                && !TextUtils.isEmpty(latitudeAndLongitude[1])
                && latitudeAndLongitude[0].contains(".") && latitudeAndLongitude[1].contains(".")) {
            // Latitude and longitude are stored as the original strings, while the cosine column
            // receives a double.
            contentValues.put("location_latitude", latitudeAndLongitude[0]);
            // Math.cos reads radians, so the latitude in degrees is converted first.
            contentValues.put("location_latitude_cos", Math.cos(Math.toRadians(Double.valueOf(latitudeAndLongitude[0]))));
            contentValues.put("location_longitude", latitudeAndLongitude[1]);
        }
    }

    /**
     * Returns the named member of a category object as a JsonObject; the category must be an
     * object and the member must exist.
     */
    private JsonObject getFieldFromCategory(JsonElement entryValue, String fields) {
        return entryValue.getAsJsonObject().get(fields).getAsJsonObject();
    }

}
