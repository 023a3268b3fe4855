/*
 * Stand-in for React Native's ViewManager: the JavaScript engine is native code that can't run on the JVM. This app's
 * packages register no views, so it only names the type.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
