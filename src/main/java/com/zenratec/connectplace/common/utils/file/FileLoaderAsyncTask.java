/*
 * Loads a file off the main thread. FileUtils opens a stream for the first parameter's context and
 * file name, and the parameter's input handler turns it into a result. The result or any exception
 * is stored on that same parameter, which the task returns, and the stream is closed in every
 * case.
 */
package com.zenratec.connectplace.common.utils.file;

import android.os.AsyncTask;

import com.zenratec.connectplace.common.utils.Logger;

import java.io.InputStream;

public class FileLoaderAsyncTask<Result> extends AsyncTask<FileAsyncParameter<Result>, FileAsyncParameter<Result>, FileAsyncParameter<Result>> {

	private static final String TAG = "FileLoaderAsyncTask";

	@Override
	protected FileAsyncParameter<Result> doInBackground(FileAsyncParameter<Result>[] params) {
		FileAsyncParameter<Result> fileLoaderParameter = params[0];
		InputStream inputStream = null;
		try {
			inputStream = FileUtils.getInputStream(fileLoaderParameter.getContext(), fileLoaderParameter.getFileName());
			Result handle = fileLoaderParameter.getInputHandler().handle(inputStream);
			fileLoaderParameter.setResult(handle);
		} catch (Exception e) {
			fileLoaderParameter.setException(e);
			Logger.e(TAG, "impossible to load file: ", e);
		} finally {
			IOHelper.closeStream(inputStream);
		}
		return fileLoaderParameter;
	}

}
