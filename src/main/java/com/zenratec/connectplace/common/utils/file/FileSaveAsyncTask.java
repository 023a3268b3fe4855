/*
 * Saves a file off the main thread. FileUtils opens an output stream for the first parameter's
 * context and file name, and the parameter's output handler writes into it. Any exception is
 * recorded on that parameter, which the task returns.
 */
package com.zenratec.connectplace.common.utils.file;

import android.os.AsyncTask;

import com.zenratec.connectplace.common.utils.Logger;

import java.io.OutputStream;

public class FileSaveAsyncTask extends AsyncTask<FileAsyncParameter<Void>, FileAsyncParameter<Void>, FileAsyncParameter<Void>> {

	private static final String TAG = "FileSaveAsyncTask";

	@Override
	protected FileAsyncParameter<Void> doInBackground(FileAsyncParameter<Void>[] params) {
		FileAsyncParameter<Void> fileSaverParameter = params[0];
		OutputStream outputStream = null;
		try {
			outputStream = FileUtils.getOutputStream(fileSaverParameter.getContext(), fileSaverParameter.getFileName());
			fileSaverParameter.getOutputHandler().handle(outputStream);
		} catch (Exception e) {
			fileSaverParameter.setException(e);
			Logger.e(TAG, "impossible to save file: ", e);
		} finally {
			// Flushing first pushes out buffered bytes before closing.
			IOHelper.flushStream(outputStream);
			IOHelper.closeStream(outputStream);
		}
		return fileSaverParameter;
	}

}
