/*
 * Parses a response body as UTF-8 JSON into one CacheContent object with the shared Gson instance.
 */
package com.zenratec.herow.ws;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.cache.model.CacheContent;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ResponseHandlerCacheContent implements ResponseParser<CacheContent> {
	
	private static final String TAG = ResponseHandlerCacheContent.class.getSimpleName();
	private final Gson gson;

	
	public ResponseHandlerCacheContent() {
		gson = GsonProvider.gson;
	}
	
	@Override
	public CacheContent parse(InputStream inputStream)  {
		// The bytes are decoded as UTF-8 whatever charset the response declares.
		JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		return gson.fromJson(jsonReader, CacheContent.class);
	}

	/**
	 * Reads the whole stream into one string with the given charset. Line breaks are lost because
	 * readLine strips them, and try-with-resources closes the stream at the end.
	 */
	private String convert(InputStream inputStream, Charset charset) throws IOException {
		// Use a stream reader to pipe the file contents into the builder
		InputStreamReader reader = new InputStreamReader(inputStream, charset);
		StringBuilder builder = new StringBuilder();
		try (BufferedReader bufferedReader = new BufferedReader(reader)) {
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
		}
		return builder.toString();
	}

}
