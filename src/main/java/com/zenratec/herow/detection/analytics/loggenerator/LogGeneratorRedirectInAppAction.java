package com.zenratec.herow.detection.analytics.loggenerator;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.provider.context.ContextProvider;
import com.zenratec.connectplace.provider.context.model.Context;
import com.zenratec.connectplace.provider.context.model.ContextListener;
import com.zenratec.herow.analytics.AnalyticsManager;
import com.zenratec.herow.analytics.model.HerowLogData;
import com.zenratec.herow.detection.analytics.model.HerowLogRedirect;
import com.zenratec.herow.detection.bridge.HerowPlaceInAppAction;

/**
 * In-app action twin of LogGeneratorRedirectNotification. The app opens an in-app action's content
 * with an activity whose intent carries the action under EXTRA_IN_APP_ACTION; when such an activity
 * is first created, an ALERT redirect is logged with the context last passed to onContextUpdate.
 */
public class LogGeneratorRedirectInAppAction implements Application.ActivityLifecycleCallbacks, ContextListener<Context> {

    private static final String TAG = "LogGenerRedirectInApp";

    public static final String EXTRA_IN_APP_ACTION = "com.zenratec.herow.detection.inAppAction";

    private final AnalyticsManager analyticsManager;

    /**
     * Null until the first context update; redirect logs sent before then carry null.
     */
    private Context previousContext;

    public LogGeneratorRedirectInAppAction(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A recreated activity (saved state present) was already logged when first created.
        Intent intent = activity.getIntent();
        if (savedInstanceState == null && intent != null && intent.hasExtra(EXTRA_IN_APP_ACTION)) {
            HerowPlaceInAppAction inAppAction = intent.getParcelableExtra(EXTRA_IN_APP_ACTION);
            if (inAppAction != null && inAppAction.getHerowContent() != null) {
                Logger.d(TAG, "REDIRECT_TYPE.ALERT: " + inAppAction);
                analyticsManager.sendLog(new HerowLogRedirect(inAppAction.getHerowContent(),
                        HerowLogData.REDIRECT_TYPE.ALERT, null, previousContext));
                analyticsManager.pushLogsNow();
            }
        }
    }

    @Override
    public void onContextUpdate(ContextProvider<Context> contextProvider, Context context) {
        this.previousContext = context;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing to do
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // nothing to do
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to do
    }
}
