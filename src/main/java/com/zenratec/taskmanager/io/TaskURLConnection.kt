package com.zenratec.taskmanager.io

import com.zenratec.taskmanager.network.NetworkAllowState
import com.zenratec.taskmanager.states.StateManager
import com.zenratec.taskmanager.tasks.TaskConsumer
import com.zenratec.taskmanager.tools.debugTaskError
import com.zenratec.taskmanager.tools.debugTaskVerbose

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URLConnection
import java.util.zip.GZIPInputStream

/**
 * TaskConsumer executing requests through an URLConnection (http or file).
 *
 */
class TaskURLConnection : TaskConsumer<URLDescription>() {

    /**
     * last server response
     */
    var lastRequestResponse = 0

    /**
     * last error message
     */
    var lastErrorMessage = "Unknown error"

    /**
     * Runs the prerequests, sends the body (file or in-memory shortcut), copies the whole response
     * into a temporary file and hands that file to the IO task. On failure it either relaunches
     * the request or reports to the listener.
     */
    override fun consume(parameter: URLDescription) {
        debugTaskVerbose("parameter=" + parameter)
        val preRequestsAnswer =
        //Launch prerequests if they are available
            parameter.doPrerequests(this)
        val fileBody = File(parameter.bodyFilePath)
        debugTaskVerbose("preRequestsAnswer=" + preRequestsAnswer + "|fileBody=" + fileBody)
        debugTaskVerbose("parameter.requestLifeTime: " + parameter.requestLifeTime())
        debugTaskVerbose("System.currentTimeMillis(): " + System.currentTimeMillis())

        //If date is gone, the request body is removed
        if (parameter.requestLifeTime() < System.currentTimeMillis()) {
            debugTaskVerbose("we can't play the request time is over...")

            //Removing file content if needed
            if (fileBody.exists()) {
                // Only the body file is dropped here; the request below still runs, and with the
                // file gone the shortcut bytes, if any, become the body.
                fileBody.delete()
            }
        }
        //If pre requests are not OK, we abort the request
        if (preRequestsAnswer != HttpURLConnection.HTTP_OK) {
            //Set the error code to the pre request answer
            debugTaskVerbose("Pre-request failed, so abort request")
            // The prerequest answer becomes the error code seen by the listener and by callers
            // reading lastRequestResponse.
            lastRequestResponse = preRequestsAnswer
            //Warning to the listener that there was an error (Maybe the pre request send it before)
            val request =
                if (parameter.requestAnswerListener != null) parameter.requestAnswerListener else null
            if (request != null) {
                debugTaskVerbose("Report failure to listener : " + request)
                (request.newInstance() as RequestAnswerListener).requestAnswerFailed(
                    parameter, preRequestsAnswer, lastErrorMessage, Exception(
                        lastErrorMessage
                    ), ServerParameters()
                )
            }

            //Removing file content if needed
            if (fileBody.exists()) {
                fileBody.delete()
            }
            // Returns before any stream is opened or temporary file created, so the finally block
            // is never entered; the body file is gone and will not be resent.
            return
        }

        debugTaskVerbose("Prepare the request")
        //Variables that have resources that requires releasing
        var `is`: InputStream? = null
        var os: OutputStream? = null
        var temporaryFileOutput: OutputStream? = null
        var temporaryFileInput: InputStream? = null
        // Created before the try block, so one file is made even when the connection then fails.
        val temporaryFileTarget = TemporaryFileManager.temporaryFile()

        //Buffer used
        val buffer = ByteArray(16384)

        //Connection
        var connection: URLConnection? = null
        //Server parameters came from the server
        var serverParameters = ServerParameters()
        //Request is connected
        var connected = false
        //Reset the last response
        lastRequestResponse = 0
        // Resetting to 0 lets the error path tell "no status read yet" (<= 0) from a real code and
        // ask the connection for it.
        lastErrorMessage = "unknown"
        var exception: Exception? = null
        try {
            try {
                //Get the URL connection
                val result = parameter.createConnection()
                // The second element is an optional in-memory body used when no body file exists.
                connection = result.first
                val shortcut = result.second

                //Calculate the size of body content
                val shortcutSize =
                    if (shortcut == null) 0L else shortcut.size.toLong()
                val fileSize =
                    if (fileBody.exists()) fileBody.length() else 0L

                //If there is a file body, its size is used
                var bodySize = shortcutSize
                // A non-empty file wins over the shortcut: shortcut 10 bytes and file 2048 bytes
                // gives bodySize 2048.
                if (fileSize > 0) bodySize = fileSize

                //If we have body size
                if (bodySize > 0) {
                    //Set writing operation
                    if (connection is HttpURLConnection) {
                        (connection as HttpURLConnection).setChunkedStreamingMode(0)
                    }
                    //Add body size parameter
                    connection!!.setRequestProperty(
                        CONTENT_LENGTH,
                        bodySize.toString()
                    )
                    //Transfer encoding chunked
                    connection!!.setRequestProperty(
                        "Transfer-Encoding",
                        "chunked"
                    )
                }

                //Set output purpose (If we have a body size we will output else no output)
                connection!!.doOutput = bodySize > 0

                //Launch connection
                debugTaskVerbose("Connect")
                connection!!.connect()
                // Set only after connect() returns, so the error path asks for responseCode only
                // on a connection that was opened.
                connected = true

                //Write request : if body content
                if (bodySize > 0) {
                    //Write message
                    debugTaskVerbose("Write request body|bodyLength=" + fileSize)
                    //Buffered output stream for better performance
                    os = BufferedOutputStream(connection!!.getOutputStream(), 16384)

                    //Write file in stream
                    if (fileSize > 0) {
                        val bodyFileStream = FileInputStream(fileBody)
                        try {
                        var bytesRead: Int
                        bytesRead = bodyFileStream.read(buffer)
                        while (bytesRead >= 0) {
                            // read() returns -1 at end of file, which ends the loop; the whole
                            // file goes out in 16 KB chunks.
                            os!!.write(buffer, 0, bytesRead)
                            bytesRead = bodyFileStream.read(buffer)
                        }
                        } finally {
                            bodyFileStream.close()
                        }
                    } else if (shortcut != null) {
                        os!!.write(shortcut)
                    }
                    os!!.flush()
                    os.close()
                }

                //Read response
                debugTaskVerbose("Read response")

                //If it's an http url
                if (connection is HttpURLConnection) {
                    // Read before getInputStream(), which throws IOException for HTTP status 400
                    // and above, so the catch block already has the real status and message.
                    lastRequestResponse =
                        (connection as HttpURLConnection).responseCode
                    lastErrorMessage =
                        (connection as HttpURLConnection).responseMessage ?: lastErrorMessage
                }
                debugTaskVerbose("lastRequestResponse=" + lastRequestResponse + "|lastErrorMessage=" + lastErrorMessage)

                //Get response parameters
                var gzipped = false
                val query = connection!!.headerFields
                // HttpURLConnection reports the status line under a null key, which is skipped;
                // only the first value of each header is kept.
                for ((key, valueList) in query) {
                    debugTaskVerbose("SERVER : key=" + key + "|valueList=" + valueList)
                    if (key != null && valueList != null && !valueList.isEmpty()) {
                        debugTaskVerbose("SERVER : key=" + key + "|valueList[0]=" + valueList[0])
                        serverParameters[key] = valueList[0]
                        if ((CONTENT_TYPE == key || CONTENT_ENCODING == key)
                            && CONTENT_TYPE_GZIP == valueList[0]
                        ) {
                            // A gzip match only sets the flag; the headers after it are still
                            // copied into serverParameters.
                            gzipped = true
                        }
                    }
                }

                debugTaskVerbose("gzipped=" + gzipped)

                //Response stream
                `is` = connection!!.getInputStream()
                val responseStream = if (gzipped) GZIPInputStream(`is`) else `is`
                var b: Int
                temporaryFileOutput = FileOutputStream(temporaryFileTarget)
                // The response is fully buffered on disk first so the connection can be
                // disconnected before the IO task reads it.
                b = responseStream!!.read(buffer)
                while (b >= 0) {
                    temporaryFileOutput.write(buffer, 0, b)
                    b = responseStream.read(buffer)
                }
                temporaryFileOutput.flush()
                temporaryFileOutput.close()
                responseStream.close()
                if (connection is HttpURLConnection) {
                    (connection as HttpURLConnection).disconnect()
                }
                debugTaskVerbose("TaskURLConnection : consume : disconnect")

                //Hand the response to the IO task
                temporaryFileInput = TemporaryFileInputStream(temporaryFileTarget)
                ThreadIOManager.doThreadIOTask(parameter, temporaryFileInput, serverParameters)
                temporaryFileInput.close()

                //Removing file content if needed
                if (fileBody.exists()) {
                    fileBody.delete()
                }
                debugTaskVerbose("TaskURLConnection : consume : all done with success")
                // false marks a completed request; the failure path pushes the same state with
                // true.
                StateManager.pushState(
                    URLRequestState(
                        parameter,
                        lastRequestResponse,
                        false,
                        lastErrorMessage
                    )
                )
            } catch (e: Exception) {
                exception = e
            }

            //Get the reponse from server on error
            if (exception != null) {
                debugTaskError("TaskURLConnection : consume :" + parameter + ": failed : this.lastRequestResponse =" + lastRequestResponse, exception)
                //Read error stream
                try {
                    if (connection is HttpURLConnection) {
                        // Drained only for logging. getErrorStream() can be null, and any failure
                        // here, including that, is ignored.
                        val errorReader = BufferedReader(InputStreamReader((connection as HttpURLConnection).errorStream))
                        var errorLine: String? = errorReader.readLine()
                        while (errorLine != null) {
                            debugTaskVerbose("ERROR : $errorLine")
                            errorLine = errorReader.readLine()
                        }
                        errorReader.close()
                    }
                } catch (e: Exception) {
                }

                //If it wasn't an http connection the error will not be worth
                if (lastRequestResponse <= 0
                    && connected
                    && connection != null
                    && connection is HttpURLConnection
                ) {
                    //Warning error before returning
                    try {
                        lastRequestResponse =
                            (connection as HttpURLConnection).responseCode
                        lastErrorMessage =
                            (connection as HttpURLConnection).responseMessage ?: lastErrorMessage
                    } catch (e: Exception) {
                    }
                    debugTaskVerbose("TaskURLConnection : consume : connection.responseCode=" + lastRequestResponse);
                    debugTaskVerbose("TaskURLConnection : consume : connection.responseMessage=" + lastErrorMessage);
                }
                val networkAllowState =
                    StateManager.obtainState(NetworkAllowState(true)) as NetworkAllowState
                val networkAvailable = networkAllowState.networkAvailableAllowState

                //Without network the request is retried later, with network only if the error code and the retry policy allow it
                var willRetry = !networkAvailable
                // Short-circuit order: acceptRetry is checked first, and retryHappen() is called
                // only when the network is available and the code is accepted.
                if (!willRetry) {
                    willRetry =
                        parameter.errorCodesAllowRetry.acceptRetry(lastRequestResponse) && parameter.retryHappen()
                }
                //Warning the listener of the error if we didn't set the retry mode
                if (!willRetry) {
                    val request =
                        if (parameter.requestAnswerListener != null) parameter.requestAnswerListener else null
                    // Without a listener nothing is reported, no failure state is pushed and the
                    // body file is kept.
                    if (request != null) {

                        debugTaskVerbose("TaskURLConnection : consume : Report error")

                        //Removing file content if needed
                        if (fileBody.exists()) {
                            fileBody.delete()
                        }
                        debugTaskVerbose("TaskURLConnection : consume : httpErrorCode=" + lastRequestResponse);
                        debugTaskVerbose("TaskURLConnection : consume : httpErrorMessage=" + lastErrorMessage);
                        //Warn the listener
                        (request.newInstance() as RequestAnswerListener).requestAnswerFailed(
                            parameter,
                            lastRequestResponse,
                            lastErrorMessage,
                            exception,
                            serverParameters
                        )

                        //Notify state manager
                        StateManager.pushState(
                            URLRequestState(
                                parameter,
                                lastRequestResponse,
                                true,
                                lastErrorMessage
                            )
                        )
                    }
                } else {
                    debugTaskVerbose("TaskURLConnection : consume : Will retry")
                    // The body file is kept here so the relaunched request can send it again.
                    ThreadIOManager.relaunch(parameter, networkAvailable)
                }
            }
        } finally {
            //Cleaning application resources
            for (c in listOf<Closeable?>(
                os,
                `is`,
                temporaryFileOutput,
                temporaryFileInput
            ))
                // Streams already closed above are closed again here; closing a closed Java stream
                // has no effect. Each close is isolated so one failure does not skip the rest.
                try {
                    c?.close()
                } catch (e: Exception) {
                }
        }
    }
}
