/*
 * Stand-in for Crashlytics, Fabric's crash-report kit: the service can't be reached from here; only the members this
 * app calls.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
