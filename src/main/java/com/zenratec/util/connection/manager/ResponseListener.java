/*
 * Receives a request's outcome: the parsed object with server parameters, or a code, message and
 * exception.
 */
package com.zenratec.util.connection.manager;

import com.zenratec.taskmanager.io.ServerParameters;

public interface ResponseListener<R> {

    void responseReceived(R object, ServerParameters serverParameters);

    void responseFailed(final int errorCode, final String errorMessage, Exception e, final ServerParameters serverParameters);

}
