/*
 * Parses the UTF-8 response into a HerowLoggedUser with a new Gson instance and returns it without
 * further checks.
 */
package com.zenratec.herow.handler;

import com.zenratec.herow.model.HerowLoggedUser;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ResponseParserLoggedUser implements ResponseParser<HerowLoggedUser> {

    private static final String TAG = "ResponseParserLoggedUser";

    @SuppressWarnings("ConstantConditions")
    @Override
    public HerowLoggedUser parse(InputStream response) throws Exception {

        final JsonReader reader = new JsonReader(new InputStreamReader(response, StandardCharsets.UTF_8));

        // Gson returns null for an empty body, and that null is passed on to the caller.
        return new Gson().fromJson(reader, HerowLoggedUser.class);
    }
}
