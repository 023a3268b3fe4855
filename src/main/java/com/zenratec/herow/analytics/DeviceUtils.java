/*
 * Tracks the device's airplane-mode setting by watching its system settings URI. The constructor
 * registers the observer and reads the current value. Each later change re-reads it into the
 * static flag and notifies the single optional listener. Callers poll the flag through the static
 * getter.
 */
package com.zenratec.herow.analytics;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;

import com.zenratec.taskmanager.tasks.TaskManagerKt;

import java.lang.ref.WeakReference;

/**
 * Used to deal with device information
 */
public class DeviceUtils extends ContentObserver {

    /**
     * Shared by every instance, so it holds the last state read by whichever observer fired or was
     * constructed most recently. The constructor reads the initial setting.
     */
    private static volatile boolean airplaneModeOn;

    /**
     * Held weakly so the observer does not keep the context alive; once it is collected,
     * registration is skipped and status reads return false.
     */
    private final WeakReference<Context> contextWeakReference;

    private OnAirplaneModeListener onAirplaneModeListener;

    public DeviceUtils(Context context) {
        // Change callbacks are delivered on the shared background handler, so onChange and the
        // listener run on that handler's thread.
        super(TaskManagerKt.getBackgroundHandler());

        contextWeakReference = new WeakReference<Context>(context);

        // Registering before the first read means a toggle right after the read still reaches
        // onChange.
        registerAirplaneContentObserver();
        airplaneModeOn = getAirplaneModeStatus();
    }

    private void registerAirplaneContentObserver() {
        final Context context = contextWeakReference.get();
        if (context != null) {
            final Uri airplaneStateUri = Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON);
            // Passing false watches only this exact setting URI, not URIs below it.
            context.getContentResolver().registerContentObserver(airplaneStateUri, false, this);
        }
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        super.onChange(selfChange, uri);

        airplaneModeOn = getAirplaneModeStatus();
        if (onAirplaneModeListener != null) {
            onAirplaneModeListener.onAirplaneModeChange();
        }
    }

    private boolean getAirplaneModeStatus() {
        final Context context = contextWeakReference.get();
        if (context != null) {
            // A missing setting defaults to 0, and any nonzero value counts as on.
            return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
        return false;
    }

    /**
     * Only one listener is kept, so this replaces any earlier one; passing null stops
     * notifications.
     */
    public void registerAirplaneModeListener(OnAirplaneModeListener onAirplaneModeListener) {
        this.onAirplaneModeListener = onAirplaneModeListener;
    }

    public static boolean isAirplaneModeOn() {
        return airplaneModeOn;
    }
}
