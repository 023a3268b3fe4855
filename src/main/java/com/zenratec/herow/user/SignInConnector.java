/*
 * Sends one GET login request through the shared connection manager and reports the outcome to a
 * single receiver. login stores the receiver, builds the request from UrlUser.loginUrl and
 * registers this object as the response listener. Either callback then notifies the receiver once
 * and clears it, so a later callback does nothing.
 */
package com.zenratec.herow.user;

import com.zenratec.herow.asyncTask.HerowConnectorParameter;
import com.zenratec.herow.handler.ResponseParserLoggedUser;
import com.zenratec.herow.model.HerowLoggedUser;
import com.zenratec.herow.url.UrlUser;
import com.zenratec.taskmanager.io.HTTPMethod;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.util.Log;
import com.zenratec.util.connection.manager.ConnectionManager;
import com.zenratec.util.connection.manager.ResponseListener;

public class SignInConnector implements ResponseListener<HerowLoggedUser> {
    public static final String TAG = "SignInConnector";

    private HerowSignInReceiver receiver;

    public void login(HerowSignInReceiver receiver) {
        this.receiver = receiver;

        UrlUser urlUser = new UrlUser();

        HerowConnectorParameter params = HerowConnectorParameter.parametersCompatibleToConnectionManager(HTTPMethod.GET, urlUser.loginUrl());

        ConnectionManager.INSTANCE.request(params, new ResponseParserLoggedUser(), this);

    }

    @Override
    public void responseReceived(HerowLoggedUser result, ServerParameters serverParameters) {
        Log.d(TAG, "responseReceived");
        Log.d(TAG, result);
        if (receiver != null ) {
            // The status passed on is the fixed value 200, not one read from the response.
            receiver.signInResponseReceived(true, result, 200);
            // Cleared so a second callback cannot notify the same receiver again.
            receiver = null;
        }
    }

    @Override
    public void responseFailed(int errorCode, String errorMessage, Exception exception, ServerParameters serverParameters) {
        Log.e(TAG, "responseFailed", exception);
        System.out.println("errorCode: " + errorCode);
        System.out.println("errorMessage: " + errorMessage);
        if (receiver != null ) {
            receiver.signInResponseReceived(false, null, errorCode);
            receiver = null;
        }
    }
}
