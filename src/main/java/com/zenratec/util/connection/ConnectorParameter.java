/*
 * Mutable description of one request. Method, Url, answer listener class and optional body writer
 * are fixed at construction, while retry, timeout, lifetime, cache, notification and storage
 * settings have defaults and setters. Connector.connectToServer copies these values when it builds
 * the request, so changes must be made before the parameter is passed on, for example by a
 * ConnectorParameterConfigurer during DoActionConnection.connect. preRequest and prepareToRequest
 * are empty hooks for subclasses.
 */
package com.zenratec.util.connection;

import com.zenratec.taskmanager.io.DataWriter;
import com.zenratec.taskmanager.io.HTTPErrorCodesAllowRetry;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.RequestAnswerListener;
import com.zenratec.util.connection.manager.ResponseListener;
import com.zenratec.util.connection.manager.ResponseParser;
import com.zenratec.util.file.FileUtils;

import java.util.Map;

public class ConnectorParameter {

	private static final String TAG = ConnectorParameter.class.getSimpleName();
	private final HTTPMethod requestMethod;
	private final Url url;
	private final Class<? extends RequestAnswerListener> requestAnswerListener;
	private final DataWriter dataWriter;
	/**
	 * Field defaults bypass the setter clamps below; the 120000 timeouts already sit at the
	 * setters' ceiling.
	 */
	private int numberOfRetry = 5;
	private int baseRetryDelay = 5000;
	private int connectionTimeOut = 120000;
	private int readTimeOut = 120000;
	private long requestLifeTime = Long.MAX_VALUE;
	private boolean useCache = true;
	private boolean useForegroundNotification = false;
	/**
	 * Package-visible and final: Connector reads it directly, and callers change its contents
	 * instead of replacing it.
	 */
	final HTTPErrorCodesAllowRetry errorCodesAllowRetry = new HTTPErrorCodesAllowRetry();
	private FileUtils.Storage storage = FileUtils.Storage.APPLICATION_CACHE;

	public ConnectorParameter(HTTPMethod requestMethod, Url url,
			Class<? extends RequestAnswerListener> requestAnswerListener, DataWriter dataWriter) {
		super();
		this.requestMethod = requestMethod;
		this.url = url;
		this.requestAnswerListener = requestAnswerListener;
		this.dataWriter = dataWriter;
	}

	/**
	 * A null DataWriter makes Connector send the request with an empty body path.
	 */
	public ConnectorParameter(HTTPMethod requestMethod, Url url,
			Class<? extends RequestAnswerListener> requestAnswerListener) {
		this(requestMethod, url, requestAnswerListener, null);
	}

	public final Url getUrl() {
		return this.url;
	}

	public final FileUtils.Storage getStorage() {
		return storage;
	}

	public final void setStorage(FileUtils.Storage storage) {
		this.storage = storage;
	}

	/**
	 * Each entry goes to the shared Url as a fixed header and replaces any header with the same
	 * key; an empty map changes nothing.
	 */
	public final void setHeadersFromServer(Map<String, String> listHeader) {
		for (Map.Entry<String, String> header : listHeader.entrySet()) {
			url.addHeader(header.getKey(), header.getValue());
		}
	}

	public <R> void preRequest(ConnectorParameter connectorParameterReference, ResponseParser<R> responseParser,
			ResponseListener<R> responseListener) {
		// override this method in child class
	}

	/**
	 * The base version always reports that the request is ready.
	 */
	public boolean prepareToRequest() {
		// override this method in child class
		return true;
	}

	public final HTTPMethod getRequestMethod() {
		return requestMethod;
	}

	public final Class<? extends RequestAnswerListener> getRequestAnswerListener() {
		return requestAnswerListener;
	}

	public final DataWriter getDataWriter() {
		return dataWriter;
	}

	public int getNumberOfRetry() {
		return numberOfRetry;
	}

	public void setNumberOfRetry(int numberOfRetry) {
		// Keeps at least one attempt: 0 or -3 becomes 1.
		this.numberOfRetry = Math.max(1, numberOfRetry);
	}

	public int getBaseRetryDelay() {
		return baseRetryDelay;
	}

	public void setBaseRetryDelay(int baseRetryDelay) {
		// Floor of 1000 with no ceiling, so 200 becomes 1000 while 60000 is kept.
		this.baseRetryDelay = Math.max(1000, baseRetryDelay);
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		// Clamped to 1000..120000: 500 becomes 1000 and 300000 becomes 120000.
		this.connectionTimeOut = Math.max(1000, Math.min(120000, connectionTimeOut));
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		// Same 1000..120000 clamp as the connection timeout.
		this.readTimeOut = Math.max(1000, Math.min(120000, readTimeOut));
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public boolean isUseForegroundNotification() {
		return useForegroundNotification;
	}

	public void setUseForegroundNotification(boolean useForegroundNotification) {
		this.useForegroundNotification = useForegroundNotification;
	}

	public long getRequestLifeTime() {
		return requestLifeTime;
	}

	public void setRequestLifeTime(long requestLifeTime) {
		// Not clamped; the default of Long.MAX_VALUE stays unless this is called.
		this.requestLifeTime = requestLifeTime;
	}

	@Override
	public String toString() {
		return "ConnectorParameter [ requestMethod=" + requestMethod + ", url=" + url + ", requestAnswerListener="
				+ requestAnswerListener + ", dataWriter=" + dataWriter + ", storage=" + storage + " ]";
	}

}
