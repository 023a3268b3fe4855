package com.zenratec.connectplace.common.utils.file;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams on the application's private files (Context.getFilesDir()).
 */
public class FileUtils {

	public static InputStream getInputStream(Context context, String fileName) throws FileNotFoundException {
		return context.openFileInput(fileName);
	}

	/**
	 * The file is replaced, not appended to.
	 */
	public static OutputStream getOutputStream(Context context, String fileName) throws FileNotFoundException {
		return context.openFileOutput(fileName, Context.MODE_PRIVATE);
	}
}
