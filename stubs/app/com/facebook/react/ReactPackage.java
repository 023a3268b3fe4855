/*
 * Stand-in for React Native's ReactPackage: the JavaScript engine is native code that can't run on the JVM; only the
 * members this app calls. The host (NavigationReactNativeHost) asks each package for its native modules.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
