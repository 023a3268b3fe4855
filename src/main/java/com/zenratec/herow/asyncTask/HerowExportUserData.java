/*
 * Requests an export of the user's data with a GET to the user-info export URL. The answer is
 * parsed as a JSON object and delivered to this instance's callbacks.
 */
package com.zenratec.herow.asyncTask;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.herow.handler.ResponseParserJsonObject;
import com.zenratec.herow.url.UrlUserInfo;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.connection.manager.ConnectionManager;
import com.zenratec.util.connection.manager.ResponseListener;
import com.google.gson.JsonObject;

public class HerowExportUserData implements ResponseListener<JsonObject> {
    private final static String TAG = HerowExportUserData.class.getSimpleName();

    /**
     * Each call sends a new request; its token headers come from HerowConnectorParameter, whose
     * needToken flag defaults to true.
     */
    public void export() {
        Logger.d(TAG, "export user data");
        final UrlUserInfo urlUserInfo = new UrlUserInfo();
        final HerowConnectorParameter connectorParameter = HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.GET, urlUserInfo.exportUserData());
        ConnectionManager.INSTANCE.request(connectorParameter, new ResponseParserJsonObject(), this);
    }

    @Override
    public void responseReceived(final JsonObject data, final ServerParameters serverParameters) {
    }

    @Override
    public void responseFailed(final int HTTPStatusCode, final String message, final Exception exception, final ServerParameters serverParameters) {
    }
}
