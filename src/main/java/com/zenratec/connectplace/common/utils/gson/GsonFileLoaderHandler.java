/*
 * Deserializes JSON read from an input stream into a result object, using either a plain class or
 * a reflective Type for generic results. Constructors that take no Gson use the shared instance
 * from GsonProvider, so its custom adapters apply.
 */
package com.zenratec.connectplace.common.utils.gson;

import com.zenratec.connectplace.common.utils.async.AsyncInputHandler;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class GsonFileLoaderHandler<Result> implements AsyncInputHandler<Result> {

    private Type     type;
    private Class<Result> classToLoad;
    private Gson     gson;

    public GsonFileLoaderHandler(Class<Result> classToLoad) {
        this(classToLoad,GsonProvider.gson);
    }

    public GsonFileLoaderHandler(Type type) {
        this(type,GsonProvider.gson);
    }

    public GsonFileLoaderHandler(Type type, Gson gson) {
        this.type = type;
        this.gson = gson;
    }

    public GsonFileLoaderHandler(Class<Result> classToLoad, Gson gsonWithTypeAdapters) {
        this.classToLoad = classToLoad;
        this.gson = gsonWithTypeAdapters;
    }

    @Override
    public Result handle(InputStream inputStream) {
        // Each constructor sets exactly one of classToLoad and type. The class is used when
        // present, otherwise the Type. The stream is read with the platform default charset.
        return gson.fromJson(new JsonReader(new InputStreamReader(inputStream)), (classToLoad == null ? type : classToLoad));
    }
}
