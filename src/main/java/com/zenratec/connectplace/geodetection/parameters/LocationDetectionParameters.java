/*
 * Holds the settings for one location-detection request, carries them through a Parcel, and turns
 * them into a Play services LocationRequest that is handed out only after a location-settings
 * check says location is usable. request() builds the LocationRequest and calls valid(). valid()
 * starts checkLocationSettings with this object as the completion listener and then waits on
 * onComputing. onComplete() stores the outcome in validRequest and wakes that wait. The two
 * AtomicBooleans are shared between the calling thread and the thread that delivers the Task
 * result, so one object should run only one check at a time.
 */
package com.zenratec.connectplace.geodetection.parameters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.connectplace.geodetection.model.LocationDetectionMode;
import com.zenratec.connectplace.geodetection.model.LocationDetectionPriority;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationDetectionParameters implements Parcelable, OnCompleteListener<LocationSettingsResponse> {

    private final String provider;
    private final long interval;
    private final long fastestInterval;
    private final LocationDetectionPriority locationDetectionPriority;
    private final boolean onlyOneTime;
    private final LocationDetectionMode locationDetectionMode;
    /**
     * Starts true and is set to true again by valid() before each check. onComplete clears it
     * under its own monitor so the waiting loop in valid() can exit.
     */
    private final AtomicBoolean onComputing = new AtomicBoolean(true);
    /**
     * Set to true before each check, then overwritten by onComplete with the check's result; any
     * exception makes it false.
     */
    private final AtomicBoolean validRequest = new AtomicBoolean(false);

    public LocationDetectionParameters(String provider, long interval, long fastestInterval,
                                       LocationDetectionPriority locationDetectionPriority,
                                       boolean onlyOneTime, LocationDetectionMode locationDetectionMode) {
        this.provider = provider;
        this.interval = interval;
        this.fastestInterval = fastestInterval;
        this.locationDetectionPriority = locationDetectionPriority;
        this.onlyOneTime = onlyOneTime;
        this.locationDetectionMode = locationDetectionMode;
    }

    public static final Creator<LocationDetectionParameters> CREATOR = new Creator<LocationDetectionParameters>() {
        @Override
        public LocationDetectionParameters createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them, and reordering
            // either side mixes up values. Enums travel as their name(), so valueOf throws if the
            // string is null or names no constant.
            String provider = in.readString();
            long interval = in.readLong();
            long fastestInterval = in.readLong();
            LocationDetectionPriority locationDetectionPriority = LocationDetectionPriority.valueOf(in.readString());
            // The boolean is stored as one byte, 1 for true and 0 for false; any positive byte
            // reads back as true.
            boolean onlyOneTime = in.readByte() > 0;
            LocationDetectionMode locationDetectionMode = LocationDetectionMode.valueOf(in.readString());

            return new LocationDetectionParameters(provider, interval, fastestInterval, locationDetectionPriority,
                    onlyOneTime, locationDetectionMode);
        }

        @Override
        public LocationDetectionParameters[] newArray(int size) {
            return new LocationDetectionParameters[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeLong(interval);
        dest.writeLong(fastestInterval);
        dest.writeString(locationDetectionPriority.name());
        dest.writeByte((byte) (onlyOneTime ? 1 : 0));
        dest.writeString(locationDetectionMode.name());
    }

    // Blocks until the location settings check has completed
    private boolean valid(Context context, LocationRequest locationRequest) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        builder.addLocationRequest(locationRequest);

        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Both flags are reset before the Task starts, because the listener may fire as soon as it
        // is added.
        onComputing.set(true);
        validRequest.set(true);

        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(locationSettingsRequest);
        task.addOnCompleteListener(this);

        // The loop re-checks the flag after every wakeup, so a spurious wakeup or a swallowed
        // interrupt just waits again. It ends only once onComplete has cleared onComputing.
        synchronized (onComputing) {
            while (onComputing.get()) {
                try {
                    onComputing.wait();
                } catch (Exception e) {
                }
            }
        }
        return validRequest.get();
    }

    public String provider() {
        return this.provider;
    }

    public boolean onlyOneTime() {
        return onlyOneTime;
    }

    public LocationDetectionMode locationDetectionMode() {
        return locationDetectionMode;
    }

    public LocationRequest request(Context context) {
        LocationRequest request = LocationRequest.create();
        request.setInterval(interval);
        request.setFastestInterval(fastestInterval);
        request.setPriority(locationDetectionPriority.priority);

        // A one-shot request delivers a single update and expires after twice the interval; for
        // example, an interval of 5000 ms gives an expiration of 10000 ms.
        if (onlyOneTime) {
            request.setExpirationDuration(2 * interval);
            request.setNumUpdates(1);
        }

        // When the settings check does not report location as usable, callers get null and must
        // handle it.
        if (valid(context, request)) {
            return request;
        }

        return null;
    }

    @Override
    public void onComplete(Task<LocationSettingsResponse> settingsTask) {
        try {
            // getResult(ApiException.class) rethrows a failed check as ApiException. That
            // exception, like any other, lands in the catch and marks the request invalid.
            LocationSettingsResponse response = settingsTask.getResult(ApiException.class);
            validRequest.set(response != null && response.getLocationSettingsStates().isLocationUsable());
            Logger.d("LocationDetection", this + " valid=" + validRequest.get());
        } catch (Exception e) {
            Logger.w(e, "LocationDetection", "Issue while validate location parameters : " + this);
            validRequest.set(false);
        }

        // Clearing the flag and notifying under the same monitor that valid() waits on means the
        // waiter cannot miss the wakeup.
        synchronized (onComputing) {
            onComputing.set(false);
            onComputing.notifyAll();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationDetectionParameters)) return false;
        LocationDetectionParameters that = (LocationDetectionParameters) o;
        // Compares provider, interval, priority, onlyOneTime and mode but not fastestInterval, so
        // objects differing only in fastest interval are equal. hashCode uses the same fields,
        // which keeps the two consistent. A null provider throws here and in hashCode.
        return !(!provider.equals(that.provider) || interval != that.interval ||
                !locationDetectionPriority.equals(that.locationDetectionPriority)
                || onlyOneTime != that.onlyOneTime || !locationDetectionMode.equals(that.locationDetectionMode));
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiply-by-31 scheme; each enum contributes its
        // ordinal.
        int result = provider.hashCode();
        result = 31 * result + Utilities.hashCode(interval);
        result = 31 * result + locationDetectionPriority.ordinal();
        result = 31 * result + Utilities.hashCode(onlyOneTime);
        result = 31 * result + locationDetectionMode.ordinal();
        return result;
    }

    @Override
    public String toString() {
        return "LocationDetectionParameters [ provider='" + provider + '\'' +
                ", interval=" + interval +
                ", fastestInterval=" + fastestInterval +
                ", locationDetectionPriority=" + locationDetectionPriority +
                ", onlyOneTime=" + onlyOneTime +
                ", locationDetectionMode=" + locationDetectionMode +
                ", onComputing=" + onComputing +
                ", validRequest=" + validRequest +
                " ]";
    }
}
