/*
 * Reads an entire HTTP response body into a String for the live-event request.
 */
package com.zenratec.herow.detection.live;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.util.connection.manager.ResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class ResponseHandlerString implements ResponseParser<String> {

    private final static String TAG = ResponseHandlerString.class.getSimpleName();


    @Override
    public String parse(InputStream inputStream) {
        // 2 << 14 is 32768 characters, used both as the read buffer and as the BufferedReader
        // size.
        int bufferSize = 2 << 14;
        char[] buffer = new char[bufferSize];
        // Bytes are decoded with the platform default charset, since no charset is given.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), bufferSize);

        try {
            StringWriter writer = new StringWriter();
            int numRead;
            while ((numRead = bufferedReader.read(buffer)) != -1) {
                writer.write(buffer, 0, numRead);
            }

            final String answer = writer.toString();
            Logger.d(TAG, "answer: ", answer);
            return answer;
        } catch (IOException e) {
            Logger.e(e, TAG, "The parsing of the server response failed...");
            // On a read failure a fixed message string is returned in place of the body, so
            // callers never receive null from here.
            return "An error occured while parsing the server response...";
        }
    }
}
