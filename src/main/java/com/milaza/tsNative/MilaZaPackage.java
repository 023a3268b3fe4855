/*
 * Registers this app's native modules with React Native. createNativeModules builds one new
 * instance of each of five modules, all bound to the same ReactApplicationContext, and the package
 * adds no view managers. JavaScript reaches each module by the name its getName returns.
 */
package com.milaza.tsNative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.milaza.FirebaseSupportModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MilaZaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new list, so every call yields fresh module instances tied to the
        // context passed in.
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new DeviceIdModule(reactContext));
        modules.add(new SharedPreferencesModule(reactContext));
        modules.add(new NotificationManagerModule(reactContext));
         modules.add(new FirebaseSupportModule(reactContext));
         modules.add(new TSDeepLink(reactContext));

        return modules;
    }

    @Override public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
          return Collections.emptyList();
    }
}
