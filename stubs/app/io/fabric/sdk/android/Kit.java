/*
 * Stand-in for Fabric's Kit: Fabric is a crash-report service that can't be reached from here; only the members
 * this app calls.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
