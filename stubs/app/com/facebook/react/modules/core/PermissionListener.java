/*
 * Stand-in for React Native's PermissionListener: the JavaScript engine is native code that can't run on the JVM;
 * only the members this app calls. A module that asked for permissions gets their result through it.
 */
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
