/*
 * Ignores both outcomes, so passing it to request still caches the answer file while the result
 * and any error are dropped.
 */
package com.zenratec.util.connection.manager;

import com.zenratec.taskmanager.io.ServerParameters;

public final class DummyResponseListener<R> implements ResponseListener<R> {

    @Override
    public void responseReceived(final R object, final ServerParameters serverParameters) {
    }

    @Override
    public void responseFailed(final int errorCode, final String errorMessage, final Exception exception,
                               final ServerParameters serverParameters) {
    }

}
