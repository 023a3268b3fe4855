/*
 * Lets JavaScript ask whether the user currently allows notifications for this app, through the
 * module registered as NotificationManagerModule. areNotificationsEnabled asks
 * NotificationManagerCompat, which handles the differences between API levels, and resolves the
 * promise with the boolean.
 */
package com.milaza.tsNative;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NotificationManagerModule extends ReactContextBaseJavaModule {
  private Context context;

  public NotificationManagerModule(ReactApplicationContext context) {
    super(context);
    this.context = context;
  }

  @Override
  public String getName() {
    return "NotificationManagerModule";
  }

  @ReactMethod
  public void areNotificationsEnabled(Promise promise) {
    // The query goes through the application context, which is app-wide, matching how notification
    // permission applies to the whole app.
    Context appContext = this.context.getApplicationContext();
    try {
      boolean areEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
      promise.resolve(areEnabled);
    }
    catch (Error error) {
      promise.reject("NOTIFICATION_MANAGER_MODULE", error.getMessage());
    }
  }
}
