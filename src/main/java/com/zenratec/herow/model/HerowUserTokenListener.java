/*
 * Handles the token endpoint's answer by parsing the response stream into a map and handing it to
 * HerowUserConnect.setUserFromMap, which stores the new token.
 */
package com.zenratec.herow.model;

import com.zenratec.taskmanager.io.RequestAnswerListener;
import com.zenratec.taskmanager.io.ServerParameters;
import com.zenratec.taskmanager.io.URLDescription;
import com.zenratec.util.Log;
import com.zenratec.util.connection.manager.parser.ResponseParserHashMap;

import java.io.InputStream;
import java.util.Map;

public class HerowUserTokenListener implements RequestAnswerListener {
	private static final String TAG = "HerowUserTokenListener";
	@Override
	public void requestAnswerReceived(URLDescription urlDescription, InputStream inputStream, ServerParameters serverParameters) {
		ResponseParserHashMap parser = new ResponseParserHashMap();

		// Any parse or update error, including a missing expiresIn, is logged, and the stored
		// token is left as it was.
		try {
			Map<String, Object> map = parser.parse(inputStream);
			inputStream.close();



			HerowUserConnect.getInstance().setUserFromMap(map);

		} catch (Exception e) {
			Log.e(TAG, "Issue while parsing response", e);
		}
	}

	@Override
	public void requestAnswerFailed(URLDescription urlDescription, int i, String s, Exception e, ServerParameters serverParameters) {

	}

}
