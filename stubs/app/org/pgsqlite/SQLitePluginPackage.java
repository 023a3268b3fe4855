/*
 * Stand-in for the React Native library package org.pgsqlite.SQLitePluginPackage, one of the 27 that
 * MainApplication.getPackages lists: the library's modules and views serve JavaScript, which runs in React Native's
 * engine, native code that can't run on the JVM. Only the ReactPackage members the host calls; it registers nothing.
 */
package org.pgsqlite;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SQLitePluginPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
