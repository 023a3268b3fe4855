package com.zenratec.util.connection;

import static com.zenratec.taskmanager.tools.TaskDebugingKt.debugTaskVerbose;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.util.connection.manager.ConnectionManager;
import com.zenratec.util.connection.manager.DummyResponseListener;
import com.zenratec.util.connection.manager.ResponseListener;
import com.zenratec.util.connection.manager.ResponseParser;
import com.zenratec.util.connection.manager.parser.DummyParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for all action on internet connection.
 * 
 */
public class DoActionConnection {

	private static final String TAG = DoActionConnection.class.getSimpleName();
	/**
	 * Every access locks on this list.
	 */
	private final List<ConnectorParameterConfigurer> connectorParameterConfigurers = new ArrayList<ConnectorParameterConfigurer>();

	/**
	 * Register a {@link ConnectorParameterConfigurer} that is asked to
	 * configure every connectorParameter before the request is launched.
	 * 
	 * @param connectorParameterConfigurer The
	 *            ConnectorParameterConfigurer.
	 */
	public final void registerConnectorParameterConfigurer(
			ConnectorParameterConfigurer connectorParameterConfigurer) {
		synchronized (connectorParameterConfigurers) {
			// Equal configurers are added once, so each one runs at most once per request.
			if (!connectorParameterConfigurers.contains(connectorParameterConfigurer)) {
				connectorParameterConfigurers.add(connectorParameterConfigurer);
			}
		}
	}

	/**
	 * Use this method to unregister a {@link ConnectorParameterConfigurer}.
	 * 
	 * @param connectorParameterConfigurer The
	 *            ConnectorParameterConfigurer.
	 */
	public final void unregisterConnectorParameterConfigurer(
			ConnectorParameterConfigurer connectorParameterConfigurer) {
		synchronized (connectorParameterConfigurers) {
			// Removal uses equals and does nothing if the configurer is absent.
			connectorParameterConfigurers.remove(connectorParameterConfigurer);
		}
	}

	/**
	 * Request to server, without any parsing.
	 * 
	 * @param connectorParameter The request configuration
	 * @param responseListener models {@link ResponseListener} on this callback,
	 *            you can receive response from server.
	 * @return <code>true</code> if the request is launched successfully
	 *         <code>false</code> otherwise
	 */
	public final boolean connect(ConnectorParameter connectorParameter, ResponseListener<Object> responseListener) {
		return connect(connectorParameter, DummyParser.INSTANCE, responseListener);
	}

	/**
	 * Request to server, the response is given to the {@link ResponseParser}.
	 * 
	 * @param connectorParameter The request configuration
	 * @param responseParser Models {@link ResponseParser} on this callback, you
	 *            can receive response from server and use it whatever you want.
	 * @return <code>true</code> if the request is launched successfully
	 *         <code>false</code> otherwise
	 */
	public final <R> boolean connect(ConnectorParameter connectorParameter, ResponseParser<R> responseParser) {
		return connect(connectorParameter, responseParser, new DummyResponseListener());
	}

	/**
	 * Request to server, without any parsing nor listener.
	 * 
	 * @param connectorParameter The request configuration
	 * @return <code>true</code> if the request is launched successfully
	 *         <code>false</code> otherwise
	 */
	public final boolean connect(ConnectorParameter connectorParameter) {
		return connect(connectorParameter, DummyParser.INSTANCE, new DummyResponseListener());
	}

	/**
	 * Request to server, once every registered
	 * {@link ConnectorParameterConfigurer} has configured the
	 * connectorParameter.
	 * 
	 * @param connectorParameter The request configuration
	 * @param responseParser Models {@link ResponseParser} on this callback, you
	 *            can receive response from server and use it whatever you want.
	 * @param responseListener models {@link ResponseListener} on this callback,
	 *            you can receive answer from server.
	 * @return <code>true</code> if the request is launched successfully
	 *         <code>false</code> otherwise
	 */
	public final <R> boolean connect(ConnectorParameter connectorParameter, ResponseParser<R> responseParser,
			ResponseListener<R> responseListener) {
		debugTaskVerbose("connectorParameter=" + connectorParameter + "|responseParser=" + responseParser
				+ "|responseListener=" + responseListener);
		// Configurers run in registration order while the lock is held. Another thread that
		// registers or unregisters waits until the loop ends. A configurer that does so on this
		// same thread re-enters the lock and breaks the iteration with
		// ConcurrentModificationException.
		synchronized (connectorParameterConfigurers) {
			for (ConnectorParameterConfigurer connectorParameterConfigurer : connectorParameterConfigurers) {
				debugTaskVerbose("connectorParameterConfigurer=" + connectorParameterConfigurer);
				// The first false stops everything: later configurers are skipped and no request
				// is sent. Changes made by earlier configurers stay on connectorParameter.
				if (!connectorParameterConfigurer.configure(connectorParameter)) {
					debugTaskVerbose("Not configured");
					return false;
				}
			}
		}
		Logger.d(TAG, "Launch request");
		ConnectionManager.INSTANCE.request(connectorParameter, responseParser, responseListener);
		// true only means the request was handed to ConnectionManager, not that it succeeded.
		return true;
	}
}
