/*
 * Holds a request back until a token answer arrives, then sends it. The token response, a map,
 * fills the connected-user singleton. The held parameter is then sent through ConnectionManager
 * with the stored parser and listener, so that listener also receives the held request's own
 * outcome. A failure of the token request goes straight to the same listener.
 */
package com.zenratec.herow.asyncTask;

import com.zenratec.herow.model.HerowUserConnect;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.connection.ConnectorParameter;
import com.zenratec.util.connection.manager.ConnectionManager;
import com.zenratec.util.connection.manager.ResponseListener;
import com.zenratec.util.connection.manager.ResponseParser;

import java.util.Map;

public class HerowConnectorTokenResponse<R> implements ResponseListener<Map<String, Object>> {
    /**
     * The parameter, parser and listener are kept unchanged and are used only when a token answer
     * or failure comes back.
     */
    private final ConnectorParameter connectorParameter;
    private final ResponseParser<R>  parser;
    private final ResponseListener<R> listener;

    /**
     * R is the type the parser produces for the held request; the token request itself is typed as
     * a map.
     */
    public HerowConnectorTokenResponse(final ConnectorParameter connectorParameter, final ResponseParser<R> parser, final ResponseListener<R> listener) {
        this.connectorParameter = connectorParameter;
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public void responseReceived(final Map<String, Object> response, final ServerParameters serverParameters) {
    	// Set the user information from the token response
        HerowUserConnect.getInstance().setUserFromMap(response);
        // Run the connectorParameter
        ConnectionManager.INSTANCE.request(connectorParameter, parser, listener);
    }

    /**
     * On failure the held request is never sent and its listener is told of the failure.
     */
    @Override
    public void responseFailed(final int HTTPStatusCode, final String message, final Exception exception, ServerParameters serverParameters) {
        // The status code, message and exception come from the token request, not from the held
        // request.
        listener.responseFailed(HTTPStatusCode, message, exception, serverParameters);
    }

}
