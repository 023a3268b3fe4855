/*
 * Applies a server-pushed configuration to the analytics manager: update reads the "analytics"
 * member of the given JSON object, turns it into an AnalyticSdkSetup with the shared Gson instance
 * and hands it to HerowAnalyticsManager.updateParameters.
 */
package com.zenratec.herow.analytics.model;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.analytics.HerowAnalyticsManager;
import com.zenratec.herow.asyncTask.sdk.SdkUpdater;
import com.google.gson.JsonObject;

public class AnalyticSdkUpdater implements SdkUpdater {

	private static final String TAG = "AnalyticSdkUpdater";
	private static final String JSON_FIELD_ANALYTICS = "analytics";

	private HerowAnalyticsManager herowAnalyticsManager;

	public AnalyticSdkUpdater(HerowAnalyticsManager analyticsManager) {
		this.herowAnalyticsManager = analyticsManager;
	}

	@Override
	public void update(JsonObject json) {
		// When the key is absent, nothing is parsed or logged and the manager keeps its current
		// parameters.
		if (json.has(JSON_FIELD_ANALYTICS)) {
			AnalyticSdkSetup newSetup = GsonProvider.gson.fromJson(json.get(JSON_FIELD_ANALYTICS),
					AnalyticSdkSetup.class);
			update(newSetup);
		}
	}

	private void update(AnalyticSdkSetup newSetup) {
		Logger.d(TAG, "Analytic - update parameter");
		herowAnalyticsManager.updateParameters(newSetup);
	}

}
