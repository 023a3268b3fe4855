/*
 * Stand-in for React Native's SoLoader: it loads React Native's native libraries, which can't run on the JVM; only
 * the members this app calls. There is nothing to load here.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
