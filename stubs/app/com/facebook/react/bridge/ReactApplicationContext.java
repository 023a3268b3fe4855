/*
 * Stand-in for React Native's ReactApplicationContext: the JavaScript engine is native code that can't run on the JVM;
 * only the members this app calls, and the host's part: it wraps the application and knows the current activity,
 * which the activity reports as it resumes, pauses and is destroyed.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;

public class ReactApplicationContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    /**
     * The activity last resumed, or null when none was or it has been destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * A paused activity stays the current one until another resumes or it is destroyed.
     */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
    }
}
