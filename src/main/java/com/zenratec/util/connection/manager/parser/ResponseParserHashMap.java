/*
 * Reads a UTF-8 JSON object from the stream with Gson into a HashMap keyed by field name. Because
 * only the raw HashMap type is given, Gson chooses the value types, so numbers come back as Double
 * and nested objects come back as maps.
 */
package com.zenratec.util.connection.manager.parser;

import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ResponseParserHashMap implements ResponseParser<Map<String, Object>> {

    private static final String TAG = "ResponseParserHashMap";
    private final Gson gson = new Gson();

    @Override
    public Map<String, Object> parse(InputStream entity) throws Exception {
        final JsonReader reader = new JsonReader(new InputStreamReader(entity, StandardCharsets.UTF_8));
        return gson.fromJson(reader, HashMap.class);
    }
}
