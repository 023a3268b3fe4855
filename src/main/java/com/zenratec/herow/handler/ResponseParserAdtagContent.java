/*
 * Parses a response body whose top level is a JSON array into a list of HerowContent, reading it
 * as UTF-8 with a new Gson instance.
 */
package com.zenratec.herow.handler;

import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class ResponseParserAdtagContent implements ResponseParser<List<HerowContent>> {

    private static final String TAG = "ResponseHandlerBeaconInformation";

    @SuppressWarnings("ConstantConditions")
    @Override
    public List<HerowContent> parse(InputStream response) throws Exception {

        // The anonymous TypeToken subclass preserves the List<HerowContent> element type, which a
        // plain List.class would lose.
        Type listType = new TypeToken<List<HerowContent>>() {
        }.getType();

        InputStreamReader reader = new InputStreamReader(response, "UTF-8");
        JsonReader jsonReader = new JsonReader(reader);
        // Gson returns null for an empty body, so callers may receive null rather than an empty
        // list.
        return new Gson().fromJson(jsonReader, listType);
    }

}
