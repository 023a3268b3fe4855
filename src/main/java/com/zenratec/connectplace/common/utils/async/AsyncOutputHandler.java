package com.zenratec.connectplace.common.utils.async;

import java.io.OutputStream;

/**
 * Writes into a stream. The stream is opened, flushed and closed by the caller.
 */
public interface AsyncOutputHandler<R> {

    R handle(OutputStream outputStream) throws Exception;
}
