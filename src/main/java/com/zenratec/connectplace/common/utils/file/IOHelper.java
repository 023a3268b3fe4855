/*
 * Static stream helpers: close and flush log an IOException instead of throwing it. readInt is the
 * exact inverse of writeInt, so any int, negatives included, reads back unchanged.
 */
package com.zenratec.connectplace.common.utils.file;

import com.zenratec.connectplace.common.utils.Logger;

import java.io.Closeable;
import java.io.EOFException;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. closeStream and flushStream accept null and only log failures; ints are
 * written as 4 bytes, most significant first.
 */
public class IOHelper {

	private static final String TAG = "IOHelper";

	public static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Logger.e(e, TAG, "impossible to close stream");
			}
		}
	}

	public static void flushStream(Flushable flushable) {
		if (flushable != null) {
			try {
				flushable.flush();
			} catch (IOException e) {
				Logger.e(e, TAG, "impossible to flush stream");
			}
		}
	}

	public static int readInt(InputStream inputStream) throws IOException {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int b = inputStream.read();
			// A stream that ends partway through an int throws instead of returning a partial
			// value.
			if (b < 0) {
				throw new EOFException("No enough byte for read an int");
			}
			// Each byte pushes the earlier ones up 8 bits, so bytes 01 02 03 04 give 0x01020304.
			value = (value << 8) | b;
		}
		return value;
	}

	public static void writeInt(int value, OutputStream outputStream) throws IOException {
		// write keeps only the low 8 bits, so no mask is needed; for example, -1 writes four 0xFF
		// bytes.
		outputStream.write(value >>> 24);
		outputStream.write(value >>> 16);
		outputStream.write(value >>> 8);
		outputStream.write(value);
	}
}
