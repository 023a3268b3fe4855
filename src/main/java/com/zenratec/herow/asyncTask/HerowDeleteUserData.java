/*
 * Sends a GET request to the user-info delete-data URL through Connector, with no parser or
 * listener attached; each call builds a new URL and new parameters.
 */
package com.zenratec.herow.asyncTask;

import com.zenratec.herow.url.UrlUserInfo;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.util.connection.Connector;

public class HerowDeleteUserData {
    private static final String TAG = HerowDeleteUserData.class.getSimpleName();

    public static void deleteUserData() {
        final UrlUserInfo urlUserInfo = new UrlUserInfo();
        // The factory leaves needToken true, so the request is prepared with the user's token
        // headers.
        final HerowConnectorParameter connectorParameter = HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.GET, urlUserInfo.deleteUserData());
        Connector.connectToServer(connectorParameter);
    }
}
