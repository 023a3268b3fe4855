package com.zenratec.util.connection.manager.parser;

import com.zenratec.util.connection.manager.ResponseParser;

import java.io.InputStream;

/**
 * Ignore the response content, and return a dummy object (the same one for each call).
 */
public class DummyParser implements ResponseParser<Object> {
    /**
     * The same object is returned on every call, so callers can test the result by identity.
     */
    public static final Object DUMMY_OBJECT = new Object();
    public static final DummyParser INSTANCE = new DummyParser();

    private DummyParser() {}

    /**
     * The stream is neither read nor closed here.
     */
    @Override
    public Object parse(final InputStream content) throws Exception {
        return DUMMY_OBJECT;
    }
}
