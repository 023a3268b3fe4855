package com.zenratec.herow.detection.analytics.loggenerator;

import com.zenratec.connectplace.geodetection.fuse.FuseActivationCallback;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.detection.analytics.model.HerowLogFuseState;

public class LogGeneratorFuseState implements FuseActivationCallback {

    private final AnalyticsManager analyticsManager;

    public LogGeneratorFuseState(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    /**
     * Every fuse activation becomes one log, with no filtering or deduplication.
     */
    @Override
    public void onFuseActivated(int originLabel, long timeBlock, long durationMilliSeconds) {
        HerowLogFuseState herowLogFuseState = new HerowLogFuseState(originLabel, timeBlock, durationMilliSeconds);
        analyticsManager.sendLog(herowLogFuseState);
    }
}
