/*
 * Keeps one analytics flag, read from a JSON parameter object that Gson maps into the nested
 * holder classes below.
 */
package com.zenratec.herow.model.sdk;

import com.zenratec.connectplace.common.utils.ParameterUpdater;
import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.google.gson.JsonObject;

public class IdfaManager implements ParameterUpdater<JsonObject> {

    public static final String JSON_FIELD = "analytics";
    public static final String ENABLE_IDFA = "enableIdfa";
    private boolean enableIdfa;

    public boolean isIdfaEnabled() {
        return enableIdfa;
    }

    @Override
    public void updateParameters(JsonObject parameter) {
        IdfaAnalyticsParameter idfaAnalyticsParameter = GsonProvider.gson.fromJson(parameter, IdfaAnalyticsParameter.class);
        // When the analytics object is absent, the previous flag is kept; when it is present
        // without enableIdfa, the primitive defaults to false.
        if (idfaAnalyticsParameter.analytics != null) {
            this.enableIdfa = idfaAnalyticsParameter.analytics.enableIdfa;
        }
    }

    class IdfaAnalyticsParameter {

        public IdfaParameter analytics;

    }

    class IdfaParameter {
        boolean enableIdfa;
    }
}
