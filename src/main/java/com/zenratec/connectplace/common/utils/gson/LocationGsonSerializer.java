/*
 * Converts an Android Location to a flat JSON object and back, covering provider, times, position,
 * motion and accuracy values; GsonProvider registers it for Location. Which keys are present
 * depends on AndroidVersions flags, and both directions check those flags the same way. On a
 * single device, a round trip therefore keeps the same set of fields.
 */
package com.zenratec.connectplace.common.utils.gson;

import android.location.Location;

import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Custom GSON serializer for Location
 */
public class LocationGsonSerializer implements JsonSerializer<Location>, JsonDeserializer<Location> {

    @Override
    public JsonElement serialize(Location location, Type type, JsonSerializationContext context) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("mProvider", location.getProvider());
        wrapper.addProperty("mTime", location.getTime());
        // Elapsed nanos and the three accuracy values are written only when the matching version
        // flag is set, so JSON written on older devices has no such keys.
        if (AndroidVersions.atLeastJellyBeanMr1)
            wrapper.addProperty("mElapsedRealtimeNanos", location.getElapsedRealtimeNanos());
        wrapper.addProperty("mLatitude", location.getLatitude());
        wrapper.addProperty("mLongitude", location.getLongitude());
        wrapper.addProperty("mAltitude", location.getAltitude());
        wrapper.addProperty("mSpeed", location.getSpeed());
        wrapper.addProperty("mBearing", location.getBearing());

        if (AndroidVersions.atLeastOreo) {
            wrapper.addProperty("mVerticalAccuracyMeters", location.getVerticalAccuracyMeters());
            wrapper.addProperty("mSpeedAccuracyMetersPerSecond", location.getSpeedAccuracyMetersPerSecond());
            wrapper.addProperty("mBearingAccuracyDegrees", location.getBearingAccuracyDegrees());
        }

        return wrapper;
    }

    @Override
    public Location deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // The cast requires a JSON object. Every key read below must be present, because get
        // returns null for a missing key and the getAs call then throws.
        JsonObject wrapper = (JsonObject) json;

        // Location is constructed from the provider string, so it is read first; the setters below
        // overwrite the remaining defaults.
        Location location = new Location(wrapper.get("mProvider").getAsString());
        location.setTime(wrapper.get("mTime").getAsLong());
        // The version flag is that of the device doing the reading, not of the one that wrote the
        // JSON.
        if (AndroidVersions.atLeastJellyBeanMr1)
            location.setElapsedRealtimeNanos(wrapper.get("mElapsedRealtimeNanos").getAsLong());
        location.setLatitude(wrapper.get("mLatitude").getAsDouble());
        location.setLongitude(wrapper.get("mLongitude").getAsDouble());
        location.setAltitude(wrapper.get("mAltitude").getAsDouble());
        location.setSpeed(wrapper.get("mSpeed").getAsFloat());
        location.setBearing(wrapper.get("mBearing").getAsFloat());
        //noinspection ConstantConditions
        if (AndroidVersions.atLeastOreo) {
            location.setVerticalAccuracyMeters(wrapper.get("mVerticalAccuracyMeters").getAsFloat());
            location.setSpeedAccuracyMetersPerSecond(wrapper.get("mSpeedAccuracyMetersPerSecond").getAsFloat());
            location.setBearingAccuracyDegrees(wrapper.get("mBearingAccuracyDegrees").getAsFloat());
        }
        return location;
    }
}
