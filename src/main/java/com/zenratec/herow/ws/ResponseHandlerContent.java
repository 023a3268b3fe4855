/*
 * Parses a response body holding a JSON array into a list of HerowContent. The whole stream is
 * first read into a string and logged, then given to the shared Gson with a list type token.
 */
package com.zenratec.herow.ws;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.util.IOUtilities;
import com.zenratec.util.connection.manager.ResponseParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

public class ResponseHandlerContent implements ResponseParser<List<HerowContent>> {

	private static final String TAG = ResponseHandlerContent.class.getSimpleName();

	@Override
	public List<HerowContent> parse(InputStream inputStream) {
		// The anonymous TypeToken subclass keeps the generic element type, which a plain class
		// literal would lose.
		Type listType = new TypeToken<List<HerowContent>>() {
		}.getType();

		JsonReader jsonReader = null;
		try {
			jsonReader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			jsonReader.setLenient(true);
			String result = convertStreamToString(inputStream);
			Logger.d(TAG, "result: " + result);
			return GsonProvider.gson.fromJson(result, listType);
		} finally {
			IOUtilities.closeStream(jsonReader);
		}

	}

	private String convertStreamToString(InputStream inputStream) {

		// The \\A delimiter matches only at the start of input, so next returns the entire stream;
		// an empty stream gives an empty string.
		@SuppressWarnings("resource") Scanner s = new Scanner(inputStream).useDelimiter("\\A");
		String result = s.hasNext() ? s.next() : "";
		return result;

	}

}
