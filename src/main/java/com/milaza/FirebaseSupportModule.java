package com.milaza;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module registered by MilaZaPackage so that JavaScript can find it under the name
 * below. It adds no methods of its own.
 */
public class FirebaseSupportModule extends ReactContextBaseJavaModule {

  public FirebaseSupportModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return "FirebaseSupport";
  }
}
