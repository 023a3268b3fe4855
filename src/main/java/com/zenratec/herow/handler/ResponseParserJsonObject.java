/*
 * Reads the response as one UTF-8 JSON object, using a Gson instance created once per parser.
 */
package com.zenratec.herow.handler;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ResponseParserJsonObject implements ResponseParser<JsonObject> {

    private static final String TAG = ResponseParserJsonObject.class.getSimpleName();

    private final Gson gson;

    public ResponseParserJsonObject() {
        super();
        gson = new Gson();
    }

    @Override
    public JsonObject parse(InputStream response) {
        Logger.d(TAG, "parse");

        final JsonReader reader = new JsonReader(new InputStreamReader(response, StandardCharsets.UTF_8));

        JsonObject jsonObject = gson.fromJson(reader, JsonObject.class);

        // An empty body, which Gson reads as null, becomes an empty JsonObject, so this method
        // does not return null.
        return jsonObject != null ? jsonObject : new JsonObject();
    }
}
