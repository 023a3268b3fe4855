/*
 * Reads a HerowResult from the response with a new Gson instance, then closes the JSON reader
 * before returning the parsed value.
 */
package com.zenratec.herow.handler;

import com.zenratec.herow.model.HerowResult;
import com.zenratec.util.IOUtilities;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;

public class ResponseParserAdtagResult implements ResponseParser<HerowResult> {

    @SuppressWarnings("ConstantConditions")
    @Override
    public HerowResult parse(InputStream response) throws Exception {

        // No charset is passed, so the platform default encoding is used, unlike the explicit
        // UTF-8 readers of the other parsers.
        final JsonReader reader = new JsonReader(new InputStreamReader(response));
        final HerowResult herowResult = new Gson().fromJson(reader, HerowResult.class);
        IOUtilities.closeStream(reader);
        return herowResult;
    }

}
