/*
 * Reads the whole stream as text into one String, using 32 KB buffers and the platform default
 * charset because no charset is given.
 */
package com.zenratec.util.connection.manager.parser;

import com.zenratec.util.connection.manager.ResponseParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class ResponseParserString implements ResponseParser<String> {

    @Override
    public String parse(final InputStream content) throws Exception {
        char[] buffer = new char[32768];
        BufferedReader reader = new BufferedReader(new InputStreamReader(content), 32768);
        StringWriter sw = new StringWriter();
        int length;
        // The loop stops only when read returns -1, so an empty stream gives an empty string;
        // closing the stream is left to the caller.
        while ((length = reader.read(buffer)) >= 0) {
            sw.write(buffer, 0, length);
        }
        return sw.toString();
    }
}
