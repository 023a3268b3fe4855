/*
 * Immutable value that pairs a GeographicLocation with a float radius and a next update time, and
 * that can be flattened into a Parcel and rebuilt from it. The State interface it implements
 * supplies the Parcelable methods overridden here, so instances travel wherever a State is
 * parceled. equals and hashCode compare and hash by content, with the float radius going through
 * Utilities helpers rather than plain operators.
 */
package com.zenratec.connectplace.geodetection.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Utilities;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.taskmanager.states.State;

public class FetchInfo implements State {

    private final GeographicLocation location;
    private final float radius;
    private final long nextUpdateTime;

    public FetchInfo(GeographicLocation location, float radius, long nextUpdateTime) {
        this.location = location;
        this.radius = radius;
        this.nextUpdateTime = nextUpdateTime;
    }

    public GeographicLocation getLocation() {
        return location;
    }

    public float getRadius() {
        return radius;
    }

    public long getNextUpdateTime() {
        return nextUpdateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Location goes first as a nested Parcelable, then radius, then time; createFromParcel
        // must read the values back in exactly this order.
        dest.writeParcelable(this.location, flags);
        dest.writeFloat(this.radius);
        dest.writeLong(this.nextUpdateTime);
    }

    public static final Parcelable.Creator<FetchInfo> CREATOR = new Parcelable.Creator<FetchInfo>() {
        @Override
        public FetchInfo createFromParcel(Parcel in) {
            // Passing GeographicLocation's class loader lets readParcelable find that class and
            // its CREATOR while unparceling.
            GeographicLocation location = in.readParcelable(GeographicLocation.class.getClassLoader());
            float radius = in.readFloat();
            long nextUpdateTime = in.readLong();
            return new FetchInfo(location, radius, nextUpdateTime);
        }

        @Override
        public FetchInfo[] newArray(int size) {
            return new FetchInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FetchInfo)) return false;

        FetchInfo fetchInfo = (FetchInfo) o;

        // Content equality: location by its own equals, radius through Utilities.equals, time by
        // plain ==.
        return location.equals(fetchInfo.location) &&
                Utilities.equals(radius, fetchInfo.radius) &&
                nextUpdateTime == fetchInfo.nextUpdateTime;
    }

    @Override
    public int hashCode() {
        // Folds location, radius and time together with the multiplier 31, using the same three
        // fields that equals compares.
        int result = location.hashCode();
        result = 31 * result + Utilities.hashCode(radius);
        result = 31 * result + Utilities.hashCode(nextUpdateTime);
        return result;
    }

    @Override
    public String toString() {
        return "FetchInfo [ " + location + ", radius=" + radius + ", nextUpdateTime=" + nextUpdateTime + " ]";
    }
}
