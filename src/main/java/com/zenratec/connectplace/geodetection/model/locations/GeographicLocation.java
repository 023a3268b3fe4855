/*
 * Immutable location fix holding position, horizontal and vertical accuracy, altitude, speed,
 * bearing, time and provider name. It can be built from plain coordinates, a PlaceLocation, an
 * android Location, another instance or a Parcel, and toLocation() turns it back into a Location.
 * A negative accuracy, together with the has-flags, marks a value that is absent. valid() decides
 * whether a fix may be used by combining its provider name with freshness and accuracy thresholds,
 * the last fix stored in LocationHistoric and GeographicPlaceLocationManager's distance-from-zone
 * check. Gson annotations name the JSON keys, and the Parcel methods carry every field.
 */
package com.zenratec.connectplace.geodetection.model.locations;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.AndroidVersions;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.connectplace.geodetection.helper.LocationHelper;
import com.zenratec.connectplace.geodetection.places.GeographicPlaceLocationManager;
import com.zenratec.connectplace.geodetection.places.LocationHistoric;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GeographicLocation implements Parcelable {

    private static final String TAG = GeographicLocation.class.getSimpleName();

    /**
     * Window used by fresh(): a fix whose timestamp lags Clock.getCurrentTime() by more than this
     * is stale.
     */
    private static final long STILL_ACCURATE_TIME = 10 * 1000; //specified in ms
    /**
     * Horizontal accuracy limit used by accurate(); valid() applies it on its own to
     * geofence_provider fixes.
     */
    private static final float ACCURACY_DISTANCE = 150.0f; //specified in meters
    /**
     * Looser limit used only by accurateSignificantMovement(), which lets
     * significant_movement_provider fixes through valid().
     */
    private static final float ACCURACY_DISTANCE_SIGNIFICANT_MOVEMENT = 500.0f; //specified in meters

    @Expose
    @SerializedName("lat")
    private final double latitude;
    @Expose
    @SerializedName("lng")
    private final double longitude;
    @Expose
    @SerializedName("horizontalAccuracy")
    private final float horizontalAccuracy;
    @Expose
    @SerializedName("alt")
    private final double altitude;
    @Expose
    @SerializedName("verticalAccuracy")
    private final float verticalAccuracy;
    @Expose
    @SerializedName("speed")
    private final float speed;
    @Expose
    @SerializedName("speedAccuracy")
    private final float speedAccuracy;
    @Expose
    @SerializedName("bearingAccuracy")
    private final float bearingAccuracy;
    @Expose
    @SerializedName("bearing")
    private final float bearing;
    @Expose
    @SerializedName("timestamp")
    private final long timestamp;
    @Expose
    @SerializedName("provider")
    private final String provider;
    /**
     * When false, accurate() and accurateSignificantMovement() accept the fix without looking at
     * horizontalAccuracy, and toLocation() leaves the Location without an accuracy.
     */
    private final boolean hasHorizontalAccuracy;
    /**
     * Decides whether toLocation() sets the vertical accuracy on an Oreo or later Location.
     */
    private final boolean hasVerticalAccuracy;

    /**
     * Fix at latitude 0 and longitude 0 with provider DEFAULT and the current clock time.
     */
    public GeographicLocation() {
        this("DEFAULT", 0.0, 0.0);
    }

    /**
     * Delegates to the (String, Location) constructor with placeLocation.getLocation(), so range
     * wrapping, accuracy copying and the zero-time rule come from there.
     */
    public GeographicLocation(String provider, PlaceLocation placeLocation) {
        this(provider, placeLocation.getLocation());
    }

    /**
     * Stamps the fix with Clock.getCurrentTime(), so fresh() holds for it during the next ten
     * seconds.
     */
    public GeographicLocation(String provider, double latitude, double longitude) {
        this(provider, latitude, longitude, Clock.getCurrentTime());
    }

    /**
     * Position-only fix: coordinates are wrapped by checkRange, altitude is 0, and every accuracy,
     * speed and bearing value is -1 with both has-flags false, so accurate() returns true for it.
     */
    public GeographicLocation(String provider, double latitude, double longitude, long timestamp) {
        this.provider = provider;
        this.latitude = checkRange(latitude, 90.0);
        this.longitude = checkRange(longitude, 180.0);
        this.timestamp = timestamp;
        this.hasHorizontalAccuracy = false;
        this.horizontalAccuracy = -1.0f;

        this.altitude = 0.0;

        this.hasVerticalAccuracy = false;
        this.verticalAccuracy = -1.0f;
        this.speed = -1.0f;
        this.speedAccuracy = -1.0f;
        this.bearingAccuracy = -1.0f;
        this.bearing = -1.0f;
    }

    /**
     * Stores latitude and longitude as given, without checkRange; horizontal accuracy counts as
     * present only when it is not negative, while vertical, speed and bearing accuracy and bearing
     * are set to 1, vertical accuracy is marked present and altitude is 0.
     */
    public GeographicLocation(double latitude, double longitude, float horizontalAccuracy, float speed, long timestamp, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasHorizontalAccuracy = horizontalAccuracy >= 0;
        this.horizontalAccuracy = horizontalAccuracy;

        this.altitude = 0;

        this.hasVerticalAccuracy = true;
        this.verticalAccuracy = 1;
        this.speed = speed;
        this.speedAccuracy = 1;
        this.bearingAccuracy = 1;
        this.bearing = 1;
        this.timestamp = timestamp;
        this.provider = provider;
    }

    /**
     * Copies every field unchanged, with no range wrapping and no recomputed flags.
     */
    public GeographicLocation(GeographicLocation o) {
        this.provider = o.provider;
        this.latitude = o.latitude;
        this.longitude = o.longitude;
        this.timestamp = o.timestamp;

        this.hasHorizontalAccuracy = o.hasHorizontalAccuracy;
        this.horizontalAccuracy = o.horizontalAccuracy;

        this.altitude = o.altitude;

        this.hasVerticalAccuracy = o.hasVerticalAccuracy;
        this.verticalAccuracy = o.verticalAccuracy;
        this.speed = o.speed;
        this.speedAccuracy = o.speedAccuracy;
        this.bearingAccuracy = o.bearingAccuracy;
        this.bearing = o.bearing;
    }

    /**
     * Converts an android Location: coordinates are wrapped by checkRange, horizontal accuracy is
     * kept only when the Location reports one, and a time of 0 is replaced by the current clock
     * time so fresh() does not reject the fix as stale.
     */
    public GeographicLocation(String provider, Location location) {
        this.latitude = checkRange(location.getLatitude(), 90.0);
        this.longitude = checkRange(location.getLongitude(), 180.0);

        this.hasHorizontalAccuracy = location.hasAccuracy();
        if (this.hasHorizontalAccuracy)
            this.horizontalAccuracy = location.getAccuracy();
        else
            this.horizontalAccuracy = -1.0f;

        this.altitude = location.getAltitude();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();

        long time = location.getTime();
        if (time == 0)
            this.timestamp = Clock.getCurrentTime();
        else
            this.timestamp = time;
        this.provider = provider;
        // The vertical, speed and bearing accuracy getters and their has-methods exist only from
        // API 26, so older devices get -1 for all three accuracies and no vertical accuracy.
        if (AndroidVersions.atLeastOreo) {
            this.hasVerticalAccuracy = location.hasVerticalAccuracy();
            if (this.hasVerticalAccuracy)
                this.verticalAccuracy = location.getVerticalAccuracyMeters();
            else
                this.verticalAccuracy = -1.0f;
            this.speedAccuracy = location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : -1.0f;
            this.bearingAccuracy = location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : -1.0f;
        } else {
            this.hasVerticalAccuracy = false;
            this.verticalAccuracy = -1.0f;
            this.speedAccuracy = -1.0f;
            this.bearingAccuracy = -1.0f;
        }

        Logger.d(TAG, this.toString());
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    public String provider() {
        return provider;
    }

    public float speed() {
        return speed;
    }

    public float bearing() {
        return bearing;
    }

    public double altitude() {
        return altitude;
    }

    public float verticalAccuracy() {
        return verticalAccuracy;
    }

    public float speedAccuracy() {
        return speedAccuracy;
    }

    public float bearingAccuracy() {
        return bearingAccuracy;
    }

    public float horizontalAccuracy() {
        return horizontalAccuracy;
    }

    public long timestamp() {
        return timestamp;
    }

    public boolean hasHorizontalAccuracy() {
        return hasHorizontalAccuracy;
    }

    public boolean hasVerticalAccuracy() {
        return hasVerticalAccuracy;
    }

    /**
     * Fresh when at most STILL_ACCURATE_TIME has passed since timestamp: a fix taken 8000 ms ago
     * passes and one taken 12000 ms ago fails, while a timestamp ahead of the clock gives a
     * negative difference and also passes; the log lines only record the inputs.
     */
    public boolean fresh() {
        Logger.d(TAG, "fresh: " + ((Clock.getCurrentTime() - timestamp) <= STILL_ACCURATE_TIME));
        Logger.d(TAG, "Clock.getCurrentTime(): " + new Date(Clock.getCurrentTime()));
        Logger.d(TAG, "this.timestamp: " + new Date(this.timestamp));
        Logger.d(TAG, "GeographicLocation.STILL_ACCURATE_TIME: " + STILL_ACCURATE_TIME);
        return (Clock.getCurrentTime() - timestamp <= STILL_ACCURATE_TIME);
    }

    /**
     * An unknown horizontal accuracy counts as accurate; otherwise it must be at most 150 m, so
     * 120 passes and 200 fails.
     */
    public boolean accurate() {
        Logger.d(TAG, "accurate: " +
                (!hasHorizontalAccuracy || horizontalAccuracy <= ACCURACY_DISTANCE));
        Logger.d(TAG, "hasHorizontalAccuracy: " + hasHorizontalAccuracy);
        Logger.d(TAG, "horizontalAccuracy: " + horizontalAccuracy);
        Logger.d(TAG, "GeographicLocation.ACCURACY_DISTANCE: " + ACCURACY_DISTANCE);
        return !hasHorizontalAccuracy || horizontalAccuracy <= ACCURACY_DISTANCE;
    }

    /**
     * Same rule as accurate() with the 500 m limit, so a fix with 300 m accuracy passes here but
     * fails accurate().
     */
    public boolean accurateSignificantMovement() {
        Logger.d(TAG, "accurateSignificantMovement: " +
                (!hasHorizontalAccuracy || horizontalAccuracy <= ACCURACY_DISTANCE_SIGNIFICANT_MOVEMENT));
        Logger.d(TAG, "hasHorizontalAccuracy: " + hasHorizontalAccuracy);
        Logger.d(TAG, "horizontalAccuracy: " + horizontalAccuracy);
        Logger.d(TAG, "GeographicLocation.ACCURACY_DISTANCE_SIGNIFICANT_MOVEMENT: " +
                ACCURACY_DISTANCE_SIGNIFICANT_MOVEMENT);
        return !hasHorizontalAccuracy || horizontalAccuracy <= ACCURACY_DISTANCE_SIGNIFICANT_MOVEMENT;
    }

    /**
     * Check if the location can be used
     *
     * @return True if the location is good enough
     */
    public boolean valid() {
        // If no fix is stored and this returns null, samePosition returns false and the background
        // check below does not reject anything.
        GeographicLocation lastLocation = LocationHistoric.INSTANCE.lastLocation();

        // Checks run in order and the first match decides, with provider names compared ignoring
        // case; a background last-known fix at exactly the stored last position is rejected, while
        // one that has moved falls through to the general rule at the end.
        if (provider.equalsIgnoreCase("background_last_known_provider")
                && samePosition((lastLocation))) return false;

        // Fixes from the foreground notification provider are accepted with no freshness or
        // accuracy check.
        if (provider.equalsIgnoreCase("foreground_notification_provider")) return true;

        // A significant-movement fix within 500 m accuracy is accepted even when stale; a less
        // accurate one is not rejected here but falls through to the general rule.
        if (provider.equalsIgnoreCase("significant_movement_provider") && accurateSignificantMovement()) {
            return true;
        }

        // Geofence fixes skip the freshness test and need only the 150 m accuracy.
        if (provider.equalsIgnoreCase("geofence_provider")) return accurate();

        // General rule: a fix that is both fresh and accurate is used, and otherwise it is still
        // used when GeographicPlaceLocationManager reports it too far from the zone.
        return (fresh() && accurate()) || GeographicPlaceLocationManager.INSTANCE.locationTooFarFromZone(this);
    }

    /**
     * Brings a coordinate outside [-range, range] back in by subtracting whole multiples of range
     * and shifting one range toward the opposite sign: longitude 190 gives wrapped 180 and returns
     * -180 + 190 - 180 = -170, and -200 gives wrapped -180 and returns 180 - 200 + 180 = 160;
     * values inside, bounds included, pass unchanged.
     */
    private double checkRange(double value, double range) {
        if (value < -range || value > range) {
            double wrapped = (int) (value / range) * range;
            return (value < 0 ? 1 : -1) * range + value - wrapped;
        } else {
            return value;
        }
    }

    @Override
    public String toString() {
        return "GeographicLocation [ latitude=" + latitude + ", longitude=" + longitude
                + ", horizontalAccuracy=" + horizontalAccuracy + ", altitude=" + altitude
                + ", verticalAccuracy=" + verticalAccuracy + ", speed=" + speed + ", speedAccuracy="
                + speedAccuracy + ", bearingAccuracy=" + bearingAccuracy + ", bearing=" + bearing
                + ", timestamp=" + timestamp + ", provider=" + provider + " ]";
    }

    /**
     * Rebuilds an android Location named after this provider; horizontal accuracy is set only when
     * present, so hasAccuracy() stays false otherwise, and the API 26 accuracies only when
     * non-negative or flagged, while bearing and speed are copied as stored, including -1.
     */
    public Location toLocation() {
        Location location = new Location(provider);
        if (hasHorizontalAccuracy) {
            location.setAccuracy(horizontalAccuracy);
        }
        location.setAltitude(altitude);
        location.setBearing(bearing);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(timestamp);
        if (AndroidVersions.atLeastOreo) {
            if (bearingAccuracy >= 0) {
                location.setBearingAccuracyDegrees(bearingAccuracy);
            }
            if (speedAccuracy >= 0) {
                location.setSpeedAccuracyMetersPerSecond(speedAccuracy);
            }
            if (hasVerticalAccuracy) {
                location.setVerticalAccuracyMeters(verticalAccuracy);
            }
        }
        return location;
    }

    /**
     * Compares latitude and longitude alone through Utilities.equals, ignoring time, accuracy and
     * provider; a null argument never counts as the same position.
     */
    public boolean samePosition(GeographicLocation geographicLocation) {
        if (geographicLocation == null) return false;
        return Utilities.equals(latitude, geographicLocation.latitude)
                && Utilities.equals(longitude, geographicLocation.longitude);
    }

    /**
     * Same coordinate comparison, against an android Location's latitude and longitude.
     */
    public boolean samePosition(Location location) {
        return Utilities.equals(latitude, location.getLatitude())
                && Utilities.equals(longitude, location.getLongitude());
    }

    /**
     * Both overloads pass the two coordinate pairs to LocationHelper.distanceOnEarth.
     */
    public double distanceTo(GeographicLocation location) {
        return LocationHelper.distanceOnEarth(this.latitude, this.longitude,
                location.latitude, location.longitude);
    }

    public double distanceTo(Location location) {
        return LocationHelper.distanceOnEarth(this.latitude, this.longitude,
                location.getLatitude(), location.getLongitude());
    }

    /**
     * Equal when latitude, longitude, horizontal accuracy, timestamp and provider match; altitude,
     * speed, bearing, the other accuracies and both has-flags are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeographicLocation)) return false;

        GeographicLocation that = (GeographicLocation) o;

        return Utilities.equals(latitude, that.latitude) && Utilities.equals(longitude, that.longitude)
                && Utilities.equals(horizontalAccuracy, that.horizontalAccuracy)
                && timestamp == that.timestamp && provider.equals(that.provider);
    }

    /**
     * Combines latitude, longitude, timestamp and provider, all fields that equals also compares,
     * and leaves horizontal accuracy out.
     */
    @Override
    public int hashCode() {
        int result = Utilities.hashCode(latitude);
        result = 31 * result + Utilities.hashCode(longitude);
        result = 31 * result + Utilities.hashCode(timestamp);
        result = 31 * result + provider.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values are read back by position, so this write order must match the reads in the
     * Parcel constructor exactly; each boolean travels as one byte, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeByte(this.hasHorizontalAccuracy ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.horizontalAccuracy);
        dest.writeDouble(this.altitude);
        dest.writeByte(this.hasVerticalAccuracy ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.verticalAccuracy);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.speedAccuracy);
        dest.writeFloat(this.bearingAccuracy);
        dest.writeFloat(this.bearing);
        dest.writeLong(this.timestamp);
        dest.writeString(this.provider);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; coordinates are not rewrapped and
     * neither has-flag is recomputed from the values.
     */
    protected GeographicLocation(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.hasHorizontalAccuracy = in.readByte() != 0;
        this.horizontalAccuracy = in.readFloat();
        this.altitude = in.readDouble();
        this.hasVerticalAccuracy = in.readByte() != 0;
        this.verticalAccuracy = in.readFloat();
        this.speed = in.readFloat();
        this.speedAccuracy = in.readFloat();
        this.bearingAccuracy = in.readFloat();
        this.bearing = in.readFloat();
        this.timestamp = in.readLong();
        this.provider = in.readString();
    }

    /**
     * Parcelable requires this creator; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GeographicLocation> CREATOR = new Parcelable.Creator<GeographicLocation>() {
        @Override
        public GeographicLocation createFromParcel(Parcel source) {
            return new GeographicLocation(source);
        }

        @Override
        public GeographicLocation[] newArray(int size) {
            return new GeographicLocation[size];
        }
    };
}
