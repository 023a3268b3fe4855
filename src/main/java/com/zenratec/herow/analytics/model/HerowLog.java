/*
 * Represents one analytics log entry made of a TYPE, a timestamp and a HerowLogData map. Callers
 * fill the map with setLogData or putForRedirect, then call enrich, which stamps the timestamp
 * from the ServerTimeProvider and lets the map add device and app details. Until data is set,
 * enrich does nothing, the timestamp stays unset and toString prints "NULL".
 */
package com.zenratec.herow.analytics.model;

import android.content.Context;

import com.zenratec.herow.timefix.ServerTimeProvider;
import com.google.gson.annotations.SerializedName;

public class HerowLog {

	private final static String TAG = HerowLog.class.getSimpleName();

	public static enum TYPE {
		app_mobile, app_mobile_redirect
	}

	// Serialized under the short key "d"
	@SerializedName("d")
	private long timestamp;

	private HerowLogData data;

	// Serialized under the short key "t"
	@SerializedName("t")
	private final TYPE type;

	public HerowLog(TYPE type) {
		super();
		this.type = type;
	}

	public void setLogData(HerowLogData data) {
		this.data = data;
	}

	@Deprecated
	public void putForRedirect(final String accessID, final String accessName, final String url, final String technoType,
			final String technoHash) {
		// Replaces any data set earlier instead of adding to it.
		this.data = new HerowLogData();
		data.put(HerowLogUtils.ACCESS_ID, accessID);
		data.put(HerowLogUtils.ACCESS_NAME, accessName);
		data.put(HerowLogUtils.URL, url);
		data.put(HerowLogData.PAGE_NAME, this.getFilename(url));
		data.put(HerowLogUtils.TECHNO_TYPE, technoType);
		data.put(HerowLogUtils.TECHNO_HASH, technoHash);
	}

	public HerowLogData getData() {
		return data;
	}

	private String getFilename(final String url) {
		// page_name: devrait être le nom du fichier html. Par ex, pour l'url ".../email/accueil.html",
		// "page_name":"accueil.html".

		final int pos = url.lastIndexOf("/");
		if (pos < 0)
			return null;

		final int pos2 = url.indexOf("?", pos);
		if (pos2 < 0)
			return url.substring(pos + 1, url.length());
		else
			return url.substring(pos + 1, pos2);
	}

	public void enrich(final Context context, final ServerTimeProvider serverTimeProvider, final String herowId, boolean generatePhoneId,
			String appState) {
		if (data == null)
			return;

		timestamp = serverTimeProvider.currentTimeMillis();
		data.enrich(context, serverTimeProvider, herowId, generatePhoneId, appState);
	}

	@Override
	public String toString() {
		if (data == null)
			return "NULL";

		return data.toString();
	}

}
