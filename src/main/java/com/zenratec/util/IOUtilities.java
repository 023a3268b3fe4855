/*
 * Close and flush errors are logged rather than rethrown, so cleanup in a finally block cannot
 * replace an exception that is already propagating.
 */
package com.zenratec.util;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Quiet stream helpers: each accepts null and only logs an IOException, so they can be called from
 * finally blocks.
 */
public final class IOUtilities {

    private static final String TAG = "IOUtilities";

    /**
     * Only static helpers, so no instances.
     */
    private IOUtilities() {
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Passing the exception before the message selects the Log.e overload that keeps
                // the stack trace.
                Log.e(TAG, e, "Could not close stream");
            }
        }
    }

    public static void flushStream(Flushable stream) {
        if (stream != null) {
            try {
                stream.flush();
            } catch (IOException e) {
                Log.e(TAG, e, "Could not flush stream");
            }
        }
    }

    public static void closeParcelFileDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        // A ParcelFileDescriptor is Closeable, so it gets the same null check and logging as any
        // stream.
        closeStream(parcelFileDescriptor);
    }
}
