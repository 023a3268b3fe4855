/*
 * Applies the "analytics" section of an SDK configuration JSON. It parses that section into
 * AnalyticSdkSetup and passes its motion analysis parameters to
 * HerowDetectionManager.updateMotionAnalysisManager.
 */
package com.zenratec.herow.detection.model.setup;

import com.zenratec.herow.analytics.model.AnalyticSdkSetup;
import com.zenratec.herow.asyncTask.sdk.SdkUpdater;
import com.zenratec.herow.detection.HerowDetectionManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class MotionAnalysisSdkUpdater implements SdkUpdater {
    public static final String JSON_FIELD_MOTION_ANALYSIS = "analytics";

    private static final String TAG = MotionAnalysisSdkUpdater.class.getSimpleName();

    private Gson gson;
    private HerowDetectionManager herowDetectionManager;

    public MotionAnalysisSdkUpdater() {
        // Uses its own Gson instead of GsonProvider.gson, so the settings of that shared instance
        // do not apply here.
        gson = new Gson();
        // The manager is fetched once, at construction, so if getInstance returned null then,
        // every later update is skipped.
        herowDetectionManager = HerowDetectionManager.getInstance();
    }

    @Override
    public void update(JsonObject jsonObject) {
        if (jsonObject.has(JSON_FIELD_MOTION_ANALYSIS)) {
            update(gson.fromJson(jsonObject.get(JSON_FIELD_MOTION_ANALYSIS), AnalyticSdkSetup.class));
        }
    }

    private void update(AnalyticSdkSetup analyticSdkSetup) {
        // A JSON null section parses to null and is ignored.
        if (herowDetectionManager != null && analyticSdkSetup != null) {
            herowDetectionManager.updateMotionAnalysisManager(analyticSdkSetup.getMotionAnalysisParameters());
        }
    }
}
