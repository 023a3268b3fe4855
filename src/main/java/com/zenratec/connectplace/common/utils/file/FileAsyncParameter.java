package com.zenratec.connectplace.common.utils.file;

import android.content.Context;

import com.zenratec.connectplace.common.utils.async.AsyncInputHandler;
import com.zenratec.connectplace.common.utils.async.AsyncOutputHandler;

/**
 * What FileLoaderAsyncTask and FileSaveAsyncTask work on: the file, the handler that reads or
 * writes it, and afterwards the result or the exception.
 */
public class FileAsyncParameter<R> {

	private final Context context;
	private final String fileName;
	private AsyncInputHandler<R> inputHandler;
	private AsyncOutputHandler<?> outputHandler;
	private R result;
	private Exception exception;

	/**
	 * For loading: the input handler reads the file into the result.
	 */
	public FileAsyncParameter(Context context, String fileName, AsyncInputHandler<R> inputHandler) {
		this.context = context.getApplicationContext();
		this.fileName = fileName;
		this.inputHandler = inputHandler;
	}

	/**
	 * For saving: the output handler writes the file.
	 */
	public FileAsyncParameter(Context context, String fileName, AsyncOutputHandler<?> outputHandler) {
		this.context = context.getApplicationContext();
		this.fileName = fileName;
		this.outputHandler = outputHandler;
	}

	public Context getContext() {
		return context;
	}

	public String getFileName() {
		return fileName;
	}

	public AsyncInputHandler<R> getInputHandler() {
		return inputHandler;
	}

	public AsyncOutputHandler<?> getOutputHandler() {
		return outputHandler;
	}

	public R getResult() {
		return result;
	}

	public void setResult(R result) {
		this.result = result;
	}

	/**
	 * Null when the task succeeded.
	 */
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
