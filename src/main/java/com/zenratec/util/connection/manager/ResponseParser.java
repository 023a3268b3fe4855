/*
 * Turns a cached answer stream into a result; a thrown exception becomes responseFailed.
 */
package com.zenratec.util.connection.manager;

import java.io.InputStream;

public interface ResponseParser<R> {

    R parse(InputStream inputStream) throws Exception;

}
