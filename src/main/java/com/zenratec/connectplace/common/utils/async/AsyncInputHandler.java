package com.zenratec.connectplace.common.utils.async;

import java.io.InputStream;

/**
 * Turns the content of a stream into a result. The stream is opened and closed by the caller.
 */
public interface AsyncInputHandler<R> {

    R handle(InputStream inputStream) throws Exception;
}
