package com.zenratec.herow.analytics;

import com.zenratec.herow.analytics.model.HerowLog;

/**
 * Entry point of the log generators.
 */
public interface AnalyticsManager {

    /**
     * Stores the log, and uploads the stored logs when it is time.
     */
    void sendLog(HerowLog herowLog);

    /**
     * Uploads the stored logs without waiting for the count or the delay.
     */
    void pushLogsNow();
}
