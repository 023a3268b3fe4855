/*
 * Stand-in for Fabric: a crash-report service that can't be reached from here; only the members this app calls.
 * Nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
