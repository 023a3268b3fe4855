/*
 * Reads the UTF-8 response into a HerowPoiTableFieldsManagement with a new Gson instance, then
 * calls setUpFields on it before returning it.
 */
package com.zenratec.herow.handler;

import com.zenratec.herow.model.HerowPoiTableFieldsManagement;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;

public class ResponseParserPoiTableFieldsManagement implements ResponseParser<HerowPoiTableFieldsManagement> {

    private static final String TAG = "ResponseHandler";

    @SuppressWarnings("ConstantConditions")
    @Override
    public HerowPoiTableFieldsManagement parse(InputStream response) throws Exception {

        final JsonReader reader = new JsonReader(new InputStreamReader(response, "UTF-8"));

        HerowPoiTableFieldsManagement herowPoiTableFieldsManagement = new Gson().fromJson(reader, HerowPoiTableFieldsManagement.class);
        // Runs on every parsed result before it is returned, so callers receive an object whose
        // setUpFields step has already been done.
        herowPoiTableFieldsManagement.setUpFields();

        return herowPoiTableFieldsManagement;

    }

}
