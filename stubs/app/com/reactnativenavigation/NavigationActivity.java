/*
 * Stand-in for react-native-navigation's NavigationActivity: the React screens it shows run JavaScript in native code
 * that can't run on the JVM; only the members this app calls, and the host's part: it reports its resume, pause and
 * destruction to the application's ReactGateway, so the React context knows the current activity.
 */
package com.reactnativenavigation;

import android.app.Activity;

import com.reactnativenavigation.react.ReactGateway;

public class NavigationActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        getReactGateway().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactGateway().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactGateway().onActivityDestroyed(this);
    }

    private ReactGateway getReactGateway() {
        return ((NavigationApplication) getApplication()).getReactGateway();
    }
}
