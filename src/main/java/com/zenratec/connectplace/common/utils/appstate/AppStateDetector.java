package com.zenratec.connectplace.common.utils.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the started activities of the application. The app goes to foreground when the first
 * one starts and to background when the last one stops; the listeners are told of each change.
 * An activity recreated for a configuration change does not count as a change.
 */
public class AppStateDetector implements Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write, so a listener may unregister from inside its callback.
     */
    private final List<AppStateListener> appStateListeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    private boolean changingConfiguration;

    public AppStateDetector() {
    }

    /**
     * A listener registered twice is kept once.
     */
    public void registerAppStateListener(AppStateListener appStateListener) {
        if (appStateListener != null && !appStateListeners.contains(appStateListener)) {
            appStateListeners.add(appStateListener);
        }
    }

    public void unregisterAppStateListener(AppStateListener appStateListener) {
        appStateListeners.remove(appStateListener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && !changingConfiguration) {
            for (AppStateListener appStateListener : appStateListeners) {
                appStateListener.onAppInForeground();
            }
        }
        changingConfiguration = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guards against a stop without a matching start (callbacks registered while an activity
        // was already started).
        if (startedActivities > 0) {
            startedActivities--;
        }
        changingConfiguration = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfiguration) {
            for (AppStateListener appStateListener : appStateListeners) {
                appStateListener.onAppInBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
