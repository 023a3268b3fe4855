/*
 * Callback for a URLDescription request: success passes the answer stream, failure the HTTP code,
 * message and exception, both with ServerParameters.
 */
package com.zenratec.taskmanager.io

import java.io.InputStream

public interface RequestAnswerListener {
    public fun requestAnswerReceived(urlDescription: URLDescription, answerInputStream: InputStream?, serverParameters: ServerParameters)
    public fun requestAnswerFailed(urlDescription: URLDescription, httpErrorCode: Int, httpMessage: String?, exception: Exception?, serverParameters: ServerParameters)
}
