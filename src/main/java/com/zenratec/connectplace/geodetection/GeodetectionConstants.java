/*
 * Shared keys naming location providers, and three ready-made LocationDetectionParameters sets
 * built from some of them. Each set pairs a provider key with two Clock durations, a detection
 * priority, a boolean flag and a delivery mode, and all of them are created once when the
 * interface is initialized.
 */
package com.zenratec.connectplace.geodetection;

import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.geodetection.model.LocationDetectionMode;
import com.zenratec.connectplace.geodetection.model.LocationDetectionPriority;
import com.zenratec.connectplace.geodetection.parameters.LocationDetectionParameters;

public interface GeodetectionConstants {
    String FOREGROUND_NOTIFICATION_PROVIDER = "foreground_notification_provider";
    String FOREGROUND_PROVIDER = "foreground_provider";
    /**
     * The key's value carries a background prefix, which keeps it distinct from
     * FOREGROUND_LAST_KNOWN_PROVIDER.
     */
    String LAST_KNOWN_PROVIDER = "background_last_known_provider";
    String SIGNIFICANT_MOVEMENT_PROVIDER = "significant_movement_provider";
    String FOREGROUND_LAST_KNOWN_PROVIDER = "foreground_last_known_provider";
    String GEOFENCE_PROVIDER = "geofence_provider";
    /**
     * Differs from FOREGROUND_LOCATION in its shorter first duration, high-accuracy priority, true
     * flag and broadcast mode instead of callback; the five-second second duration is the same.
     */
    LocationDetectionParameters ONE_TIME_FOREGROUND_NOTIFICATION_LOCATION = new LocationDetectionParameters(FOREGROUND_NOTIFICATION_PROVIDER, Clock.TEN_SECONDS_MS, Clock.FIVE_SECONDS_MS, LocationDetectionPriority.PRIORITY_HIGH_ACCURACY, true, LocationDetectionMode.BROADCAST);
    LocationDetectionParameters FOREGROUND_LOCATION = new LocationDetectionParameters(FOREGROUND_PROVIDER, Clock.TWENTY_SECONDS_MS, Clock.FIVE_SECONDS_MS, LocationDetectionPriority.PRIORITY_BALANCED_POWER_ACCURACY, false, LocationDetectionMode.CALLBACK);

    /**
     * The Android version is checked once at initialization: on Oreo or later this set uses
     * fifteen minutes and high accuracy, on earlier versions seven minutes and balanced power; the
     * one-minute duration, the false flag and the broadcast mode are the same on both.
     */
    LocationDetectionParameters SIGNIFICANT_MOVEMENT = new LocationDetectionParameters(SIGNIFICANT_MOVEMENT_PROVIDER, (AndroidVersions.atLeastOreo ? Clock.FIFTEEN_MINUTES_MS : Clock.SEVEN_MINUTES_MS), Clock.ONE_MINUTE_MS, AndroidVersions.atLeastOreo ? LocationDetectionPriority.PRIORITY_HIGH_ACCURACY : LocationDetectionPriority.PRIORITY_BALANCED_POWER_ACCURACY, false, LocationDetectionMode.BROADCAST);
}
