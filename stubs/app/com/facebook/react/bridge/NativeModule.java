/*
 * Stand-in for React Native's NativeModule: the JavaScript engine is native code that can't run on the JVM; only the
 * members this app calls. JavaScript reaches a module by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
