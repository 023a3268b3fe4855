/*
 * Stand-in for react-native-navigation's ReactGateway: it drives a React Native instance, native code that can't run
 * on the JVM; only the members this app calls, and the host's part: it holds the app's NavigationReactNativeHost and
 * hands the activity's lifecycle to the host's React context.
 */
package com.reactnativenavigation.react;

import android.app.Activity;
import android.app.Application;

public class ReactGateway {

    private final NavigationReactNativeHost host;

    public ReactGateway(Application application, boolean isDebug, NavigationReactNativeHost host) {
        this.host = host;
    }

    public NavigationReactNativeHost getReactNativeHost() {
        return host;
    }

    public void onActivityResumed(Activity activity) {
        host.getReactApplicationContext().onHostResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        host.getReactApplicationContext().onHostPause(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        host.getReactApplicationContext().onHostDestroy(activity);
    }
}
