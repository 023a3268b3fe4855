/*
 * Bridges provider error callbacks to analytics. Each onProviderError call builds one app_mobile
 * log whose data wraps where the error happened, its code, message and affected places, then hands
 * it to the AnalyticsManager given at construction. No other state is kept, so calls are
 * independent of each other.
 */
package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.provider.ErrorProviderListener;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.analytics.model.HerowLog;
import com.zenratec.herow.detection.analytics.model.HerowLogDataNetworkError;

import java.util.List;

/**
 * Turns each provider or network error into a NETWORK_ERROR log. Logs are only queued here.
 */
public class LogGeneratorNetworkError implements ErrorProviderListener {

    private final AnalyticsManager analyticsManager;

    public LogGeneratorNetworkError(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onProviderError(String where, int code, String message, List<Place> places) {
        // The type goes on the log itself, while the error details go into the data object
        // attached before sendLog.
        HerowLog herowLog = new HerowLog(HerowLog.TYPE.app_mobile);
        herowLog.setLogData(new HerowLogDataNetworkError(where, code, message, places));
        analyticsManager.sendLog(herowLog);
    }
}
