/*
 * Exposes the device's Settings.Secure ANDROID_ID to JavaScript as the React Native module
 * DeviceId. getId reads the value through the application context's content resolver and settles
 * the caller's promise with it.
 */
package com.milaza.tsNative;

import android.content.Context;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceIdModule extends ReactContextBaseJavaModule  {

    private Context context;


    public DeviceIdModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getName() {
        return "DeviceId";
    }

    @ReactMethod
    public void getId(Promise promise) {
        // Settings.Secure.getString can return null, and that null is handed to resolve unchanged.
        String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            promise.resolve(id);
        }
        catch (Error error) {
            promise.reject("DEVICE_ID_ERROR", error.getMessage());
        }
    }
}
