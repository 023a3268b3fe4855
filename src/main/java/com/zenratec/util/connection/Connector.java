/*
 * Turns a ConnectorParameter into a queued HTTP task in two steps. connectToServer copies the
 * parameter's settings into an immutable Connector. When a DataWriter is supplied,
 * TemporaryFileManager first writes the body to a temporary file and reports its path back through
 * fileTemporaryCreated; otherwise that callback is invoked at once with an empty path.
 * fileTemporaryCreated then builds a URLDescription from the Url, applies retries, timeouts, the
 * notification flag, the retry error codes and the lifetime, and hands it with the listener class
 * to ThreadIOManager.
 */
package com.zenratec.util.connection;

import static com.zenratec.taskmanager.tools.TaskDebugingKt.debugTaskVerbose;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.taskmanager.io.FileTemporaryCreatorListener;
import com.zenratec.taskmanager.io.HTTPErrorCodesAllowRetry;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.RequestAnswerListener;
import com.zenratec.taskmanager.io.TemporaryFileManager;
import com.zenratec.taskmanager.io.ThreadIOManager;
import com.zenratec.taskmanager.io.URLDescription;

/**
 * Implements FileTemporaryCreatorListener so that the connector itself receives the body file path
 * once writing finishes.
 */
public final class Connector implements FileTemporaryCreatorListener {

	private static final String TAG = Connector.class.getSimpleName();
	private final HTTPMethod requestMethod;
	private final Url url;
	private final Class<? extends RequestAnswerListener> requestAnswerListener;
	private final int connectionTimeOut;
	private final int readTimeOut;
	private final int numberOfRetry;
	private final int baseRetryDelay;
	private final boolean useForegroundNotification;
	private long requestLifeTime = Long.MAX_VALUE;
	private final HTTPErrorCodesAllowRetry errorCodesAllowRetry;

	/**
	 * Private: instances are only built by connectToServer with every field set there, so one
	 * Connector describes exactly one request.
	 */
	private Connector(HTTPMethod requestMethod, Url url,
			Class<? extends RequestAnswerListener> requestAnswerListener, int numberOfRetry, int baseRetryDelay,
			int connectionTimeOut, int readTimeOut, boolean useForegroundNotification,
			HTTPErrorCodesAllowRetry errorCodesAllowRetry, long requestLifeTime) {
		super();
		this.requestMethod = requestMethod;
		this.url = url;
		this.requestAnswerListener = requestAnswerListener;
		this.numberOfRetry = numberOfRetry;
		this.baseRetryDelay = baseRetryDelay;
		this.connectionTimeOut = connectionTimeOut;
		this.readTimeOut = readTimeOut;
		this.useForegroundNotification = useForegroundNotification;
		this.errorCodesAllowRetry = errorCodesAllowRetry;
		this.requestLifeTime = requestLifeTime;
	}

	/**
	 * Reads errorCodesAllowRetry through its package-visible field, since ConnectorParameter has
	 * no getter for it.
	 */
	public static void connectToServer(ConnectorParameter connectoParameter) {
		connectToServer(connectoParameter.getRequestMethod(), connectoParameter.getUrl(),
				connectoParameter.getRequestAnswerListener(), connectoParameter.getDataWriter(),
				connectoParameter.getNumberOfRetry(), connectoParameter.getBaseRetryDelay(),
				connectoParameter.getConnectionTimeOut(), connectoParameter.getReadTimeOut(),
				connectoParameter.isUseForegroundNotification(), connectoParameter.errorCodesAllowRetry,
				connectoParameter.getRequestLifeTime());
	}

	/**
	 * Builds a connector and launches the request, once the temporary body
	 * file has been written when a dataWriter is given.
	 */
	private static void connectToServer(final HTTPMethod requestMethod, final Url url,
			Class<? extends RequestAnswerListener> requestAnswerListener, final DataWriter dataWriter,
			final int numberOfRetry, final int baseRetryDelay, int connectionTimeOut, int readTimeOut,
			boolean useForegroundNotification, HTTPErrorCodesAllowRetry errorCodesAllowRetry, long requestLifeTime) {
		debugTaskVerbose("requestMethod=" + requestMethod + "|url=" + url);
		debugTaskVerbose("requestAnswerListener=" + requestAnswerListener);
		debugTaskVerbose("dataWriter=" + dataWriter);
		debugTaskVerbose("numberOfRetry=" + numberOfRetry + "|baseRetryDelay=" + baseRetryDelay + "|connectionTimeOut="
				+ connectionTimeOut + "|readTimeOut=" + readTimeOut);
		debugTaskVerbose("errorCodesAllowRetry=" + errorCodesAllowRetry);
		debugTaskVerbose("useForegroundNotification=" + useForegroundNotification);
		debugTaskVerbose("requestLifeTime=" + requestLifeTime);

		Connector connector = new Connector(requestMethod, url, requestAnswerListener, numberOfRetry, baseRetryDelay,
				connectionTimeOut, readTimeOut, useForegroundNotification, errorCodesAllowRetry, requestLifeTime);
		// Without a body writer the request goes ahead on the calling thread with an empty body
		// path.
		if (dataWriter == null) {
			connector.fileTemporaryCreated("");
		} else {
			// This connector is passed as the listener, so launching the request waits until the
			// manager reports the written file.
			TemporaryFileManager.INSTANCE.createTemporaryFile(dataWriter, connector);
		}
	}

	@Override
	public void fileTemporaryCreated(String bodyFilePath) {
		Logger.d(TAG, "requestLifeTime: " + requestLifeTime);
		debugTaskVerbose("bodyFilePath=" + bodyFilePath);
		// Url computes the address (the simple URL, or the root plus path segments) and appends
		// cache control, headers, and the GET or POST/PUT parameters that match requestMethod.
		URLDescription urlDescription = url.createURLDescription(requestMethod, bodyFilePath);
		urlDescription.numberOfRetry(numberOfRetry);
		urlDescription.retryDelay(baseRetryDelay);
		urlDescription.connectionTimeOut(connectionTimeOut);
		urlDescription.readTimeOut(readTimeOut);
		urlDescription.useForegroundNotification(useForegroundNotification);
		// The connector's retry codes are copied into the description's own holder rather than
		// handing over this object.
		errorCodesAllowRetry.copyIn(urlDescription.getErrorCodesAllowRetry());
		urlDescription.requestLifeTime(requestLifeTime);
		debugTaskVerbose("urlDescription=" + urlDescription);
		// The answer listener is passed as a class, not as an instance.
		ThreadIOManager.INSTANCE.launchThreadIOTask(urlDescription, requestAnswerListener);
	}

	@Override
	public String toString() {
		return "Connector [" + "requestMethod=" + requestMethod + ", url=" + url + ", requestAnswerListener="
				+ requestAnswerListener + ", numberOfRetry=" + numberOfRetry + ", baseRetryDelay=" + baseRetryDelay
				+ ", connectionTimeOut=" + connectionTimeOut + ", readTimeOut=" + readTimeOut + ", errorCodesAllowRetry="
				+ errorCodesAllowRetry + " ]";
	}
}
