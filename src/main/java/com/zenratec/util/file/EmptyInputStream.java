/*
 * A shared input stream with no content: every single-byte read returns -1, meaning end of stream.
 */
package com.zenratec.util.file;

import java.io.IOException;
import java.io.InputStream;

public class EmptyInputStream extends InputStream {
    public static EmptyInputStream INSTANCE = new EmptyInputStream();

    private EmptyInputStream() {
    }

    @Override
    public int read() throws IOException {
        return -1;
    }
}
