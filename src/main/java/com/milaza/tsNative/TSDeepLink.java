/*
 * Reports to JavaScript, as the module TSDeepLink, the URI that launched the current activity.
 * getInitialUrl resolves the string form of the intent's data. It resolves the literal string
 * "null" when there is no activity, intent or data, so a successful call yields a string.
 */
package com.milaza.tsNative;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class TSDeepLink extends ReactContextBaseJavaModule {

  public TSDeepLink(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "TSDeepLink";
  }

  @ReactMethod
  public void getInitialUrl(Promise promise) {
    try {
      // getCurrentActivity returns null when no activity is attached to the React context.
      Activity currentActivity = getCurrentActivity();
      if (currentActivity == null) {
        promise.resolve("null");
        return;
      }

      Intent intent = currentActivity.getIntent();
      if (intent != null) {
        Uri data = intent.getData();
        if (data != null) {
          promise.resolve(data.toString());
        } else {
          promise.resolve("null");
        }
      } else {
        promise.resolve("null");
      }
    }
    catch (Error error) {
      promise.reject("DEVICE_ID_ERROR", error.getMessage());
      promise.resolve("null");
    }
  }
}
