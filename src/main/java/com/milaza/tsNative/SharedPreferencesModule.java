/*
 * Gives JavaScript read, existence-check and delete access to one private SharedPreferences file.
 * The file is opened once in the constructor and shared by every method. Each method takes a key,
 * does one operation and settles the promise. This module offers no way to write values.
 */
package com.milaza.tsNative;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedPreferencesModule extends ReactContextBaseJavaModule {

  /**
   * Name of the preferences file that every read and delete in this module targets.
   */
  private final String NAME = "WhatNowPreferences";
  private SharedPreferences sharedPreferences;
  private Context context;

  public SharedPreferencesModule(ReactApplicationContext context) {
    super(context);
    this.context = context;
    this.sharedPreferences = this.context.getSharedPreferences(this.NAME, Context.MODE_PRIVATE);
  }

  @Override
  public String getName() {
    return "SharedPreferencesModule";
  }

  @ReactMethod
  public void getString(String key, Promise promise){
    // A missing key yields null, which reaches JavaScript as null rather than as a rejection.
    String value = this.sharedPreferences.getString(key, null);
    try {
      promise.resolve(value);
    }
    catch (Error error) {
      promise.reject("SHARED_PREFERENCES_ERROR", error.getMessage());
    }
  }

  @ReactMethod
  public void getBoolean(String key, boolean defaultVaule, Promise promise) {
    // The caller supplies the fallback. For example, getBoolean("seen", false) resolves false when
    // "seen" was never stored.
    boolean value = this.sharedPreferences.getBoolean(key, defaultVaule);
    try {
      promise.resolve(value);
    }
    catch (Error error) {
      promise.reject("SHARED_PREFERENCES_ERROR", error.getMessage());
    }
  }

  @ReactMethod
  public void contains(String key, Promise promise) {
    try {
      boolean value = this.sharedPreferences.contains(key);
      promise.resolve(value);
    }
    catch (Error error) {
      promise.reject("SHARED_PREFERENCES_ERROR", error.getMessage());
    }
  }

  @ReactMethod
  public void delete(String key, Promise promise) {
    try {
      // Removal is staged on an editor and takes effect only once applied. delete resolves true
      // whether or not the key existed.
      SharedPreferences.Editor editor = this.sharedPreferences.edit();
      editor.remove(key);
      editor.apply();
      editor.commit();
      promise.resolve(true);
    }
    catch (Error error) {
      promise.reject("SHARED_PREFERENCES_ERROR", error.getMessage());
    }
  }
}
