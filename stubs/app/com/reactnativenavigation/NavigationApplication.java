/*
 * Stand-in for react-native-navigation's NavigationApplication: the React Native host it sets up runs JavaScript in
 * native code that can't run on the JVM; only the members this app calls, and the host's part: onCreate has the app
 * build its ReactGateway through createReactGateway.
 */
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.reactnativenavigation.react.ReactGateway;

import java.util.List;

public abstract class NavigationApplication extends Application {

    private ReactGateway reactGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        reactGateway = createReactGateway();
    }

    public ReactGateway getReactGateway() {
        return reactGateway;
    }

    protected abstract ReactGateway createReactGateway();

    public abstract boolean isDebug();

    /**
     * The app's React packages, handed to the React Native host.
     */
    public abstract List<ReactPackage> createAdditionalReactPackages();
}
