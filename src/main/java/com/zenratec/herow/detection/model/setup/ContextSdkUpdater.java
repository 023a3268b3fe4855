/*
 * Applies the "context" section of an SDK configuration JSON. It parses that section into
 * ContextSdkSetup, keeps only the Android motion flag, wraps it in BaseParameters and then
 * ContextParameters, and hands the result to HerowDetectionManager.updateGlobalContextProvider.
 */
package com.zenratec.herow.detection.model.setup;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.connectplace.provider.context.model.BaseParameters;
import com.zenratec.connectplace.provider.context.model.ContextParameters;
import com.zenratec.herow.asyncTask.sdk.SdkUpdater;
import com.zenratec.herow.detection.HerowDetectionManager;
import com.google.gson.JsonObject;

public class ContextSdkUpdater implements SdkUpdater {

    /**
     * The constant is named for motion but holds the key "context"; the motion settings sit one
     * level below it.
     */
    public static final String JSON_FIELD_MOTION = "context";

    private static final String TAG = ContextSdkUpdater.class.getSimpleName();

    private HerowDetectionManager herowDetectionManager;

    public ContextSdkUpdater(HerowDetectionManager herowDetectionManager) {
        this.herowDetectionManager = herowDetectionManager;
    }

    @Override
    public void update(JsonObject jsonObject) {
        if (jsonObject.has(JSON_FIELD_MOTION)) {
            // A "context" object without "motion" takes MotionSetup's defaults.
            update(GsonProvider.gson.fromJson(jsonObject.get(JSON_FIELD_MOTION), ContextSdkSetup.class));
        }
    }

    private void update(ContextSdkSetup context) {
        // The update frequency and the iOS flag are not forwarded; only isAndroidEnabled reaches
        // BaseParameters.
        BaseParameters baseParameters = new BaseParameters(context.isAndroidEnabled());
        ContextParameters contextParameters = new ContextParameters(baseParameters);
        herowDetectionManager.updateGlobalContextProvider(contextParameters);
    }
}
