/*
 * Stand-in for react-native-navigation's NavigationReactNativeHost: a React Native host runs the JavaScript bundle in
 * native code that can't run on the JVM; only the members this app calls, and the host's part: it keeps the app's
 * packages and, on first use, builds the React context and asks each package for its native modules with it.
 */
package com.reactnativenavigation.react;

import android.app.Application;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class NavigationReactNativeHost {

    private final Application application;
    private final List<ReactPackage> packages;
    private ReactApplicationContext reactContext;
    private final List<NativeModule> nativeModules = new ArrayList<>();

    public NavigationReactNativeHost(Application application, boolean isDebug, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /**
     * Name of the JavaScript entry module of the bundle.
     */
    protected String getJSMainModuleName() {
        return "index";
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : packages) {
                nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            }
        }
        return reactContext;
    }

    /**
     * The native module JavaScript would reach under this name, or null.
     */
    public NativeModule getNativeModule(String name) {
        getReactApplicationContext();
        for (NativeModule module : nativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }
}
