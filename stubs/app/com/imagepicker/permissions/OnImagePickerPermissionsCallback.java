/*
 * Stand-in for the React Native image picker's OnImagePickerPermissionsCallback: the picker's module runs under React
 * Native's JavaScript engine, native code that can't run on the JVM; only the members this app calls. The activity
 * implements it so the picker can register the listener for its permission results.
 */
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

public interface OnImagePickerPermissionsCallback {
    void setPermissionListener(PermissionListener listener);
}
