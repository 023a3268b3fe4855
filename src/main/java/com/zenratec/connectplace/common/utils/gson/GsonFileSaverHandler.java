/*
 * Writes one data object as UTF-8 JSON to an output stream and returns nothing, using either the
 * object's runtime class or an explicit Type to drive serialization.
 */
package com.zenratec.connectplace.common.utils.gson;

import com.zenratec.connectplace.common.utils.async.AsyncOutputHandler;
import com.zenratec.connectplace.common.utils.file.IOHelper;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class GsonFileSaverHandler<Data> implements AsyncOutputHandler<Void> {

    private Data              data;
    private Type              type;
    private Gson              gson;

    public GsonFileSaverHandler(Data data) {
        // The runtime class serves as the type, so generic parameters of the data are not visible
        // to Gson, and a null data argument throws here. Use the three-argument constructor with a
        // Type for generic data.
        this(data, data.getClass(),GsonProvider.gson);
    }

    public GsonFileSaverHandler(Data data, Type type, Gson gsonWithTypeAdapters) {
        this.data = data;
        this.type = type;
        this.gson = gsonWithTypeAdapters;
    }

    @Override
    public Void handle(OutputStream output) {
        OutputStreamWriter writer = new OutputStreamWriter(output, StandardCharsets.UTF_8);
        try {
            gson.toJson(data, type, writer);
        } finally {
            IOHelper.flushStream(writer);
            IOHelper.closeStream(writer);
        }
        return null;
    }

}
