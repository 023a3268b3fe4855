package com.zenratec.herow.handler;

import android.content.ContentValues;

import com.zenratec.herow.model.sdk.Technology;
import com.zenratec.util.BleUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Row of the Access table: the base columns, name, redirectUrl, beaconManufacturerId, and for each
 * technology with an id field (NFC, QR code, beacon) that field. NFC and QR codes are found by
 * their url; a beacon by its uuid/major/minor id, or its url when it has no beacon part.
 */
public class GsonDeserializeAccessToCv extends GsonDeserializeBaseToCv {

    public GsonDeserializeAccessToCv() {
        super();
    }

    @Override
    public ContentValues deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) throws JsonParseException {
        ContentValues contentValues = super.deserialize(json, typeOfT, context);
        JsonObject access = json.getAsJsonObject();
        contentValues.put("name", getString(access, "name"));
        contentValues.put("redirectUrl", getString(access, "redirectUrl"));
        contentValues.put("beaconManufacturerId", getString(access, "beaconManufacturerId"));

        JsonElement technologies = access.get("technologies");
        if (technologies != null && technologies.isJsonArray()) {
            for (JsonElement element : technologies.getAsJsonArray()) {
                putTechnology(contentValues, element.getAsJsonObject());
            }
        }
        return contentValues;
    }

    private void putTechnology(ContentValues contentValues, JsonObject technology) {
        Technology.TYPE type;
        try {
            type = Technology.TYPE.valueOf(getString(technology, "type"));
        } catch (Exception e) {
            // unknown or missing type: nothing to index
            return;
        }
        if (type.getIdField() == null) {
            return;
        }
        String value = getString(technology, "url");
        JsonElement beacon = technology.get("beacon");
        if (type == Technology.TYPE.BEACON && beacon != null && beacon.isJsonObject()) {
            JsonObject beaconObject = beacon.getAsJsonObject();
            String uuid = getString(beaconObject, "uuid");
            if (uuid != null) {
                value = BleUtils.generateBeaconId(uuid, getString(beaconObject, "major"), getString(beaconObject, "minor"));
            }
        }
        contentValues.put(type.getIdField(), value);
    }
}
