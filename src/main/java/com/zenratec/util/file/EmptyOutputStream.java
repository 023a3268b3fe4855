/*
 * A shared output stream that silently discards every byte written to it.
 */
package com.zenratec.util.file;

import java.io.IOException;
import java.io.OutputStream;

public class EmptyOutputStream extends OutputStream {
    public static final EmptyOutputStream INSTANCE = new EmptyOutputStream();

    private EmptyOutputStream() {
    }

    @Override
    public void write(int oneByte) throws IOException {
    }
}
