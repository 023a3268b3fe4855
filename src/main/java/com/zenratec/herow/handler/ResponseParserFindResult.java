/*
 * Parses a response into a FindResult of FullPoi or of Access, or into any Type passed directly,
 * using a new Gson on a UTF-8 reader. The target type is fixed at construction. parse returns it
 * as Object, so callers cast to the type they chose.
 */
package com.zenratec.herow.handler;

import com.zenratec.herow.model.Access;
import com.zenratec.herow.model.FindResult;
import com.zenratec.herow.model.FullPoi;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class ResponseParserFindResult implements ResponseParser<Object> {

    private static final String TAG = "ResponseParserPoiToDb";
    private final Type objectType;

    public enum OBJECT_TYPE {
        POI,
        ACCESS
    }

    public ResponseParserFindResult(Type type) {
        objectType = type;
    }

    /**
     * Builds the generic FindResult type through anonymous TypeToken subclasses so that Gson knows
     * the element type of the results.
     */
    public ResponseParserFindResult(OBJECT_TYPE objectType) {
        switch (objectType) {
            case POI:
                this.objectType = new TypeToken<FindResult<FullPoi>>() {
                }.getType();
                break;
            case ACCESS:
                this.objectType = new TypeToken<FindResult<Access>>() {
                }.getType();
                break;
            // Throws for an enum constant that has no case above.
            default:
                throw new RuntimeException("Miss case : " + objectType);

        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Object parse(InputStream response) throws Exception {
        final JsonReader reader = new JsonReader(new InputStreamReader(response, "UTF-8"));

        return new Gson().fromJson(reader, objectType);
    }

}
