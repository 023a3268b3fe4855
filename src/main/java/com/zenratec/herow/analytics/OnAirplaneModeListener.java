package com.zenratec.herow.analytics;

/**
 * Told by DeviceUtils each time the airplane mode setting changes.
 */
public interface OnAirplaneModeListener {

    void onAirplaneModeChange();
}
