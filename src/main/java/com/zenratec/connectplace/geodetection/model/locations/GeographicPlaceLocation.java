/*
 * Models a circular place, a centre and an integer radius, and runs a four-state presence machine
 * against successive user positions. Each updateStatus call first records the distance from the
 * centre to the fix, then asks inside, which builds on relativeDistanceToBorder, and moves the
 * status, stamping the change time from Clock. percentIntersection gives a separate overlap score
 * between the place circle and the fix's accuracy circle. The status, change time, distance and
 * live-event flag are mutable state carried through Parcel round trips by writeToParcel and the
 * Parcel constructor, which must keep the same field order.
 */
package com.zenratec.connectplace.geodetection.model.locations;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Utilities;

/**
 * Place circle that tracks whether the user is entering, inside, exiting or outside it. Equality
 * matches on the id or on radius and position, so all instances share one hash code; ordering
 * compares id, then radius, then position.
 */
public class GeographicPlaceLocation implements PlaceLocation, Comparable<GeographicPlaceLocation> {

    public final String id;

    public final GeographicLocation geographicLocation;
    public final int radius;

    /**
     * Starting at OUTSIDE means the first fix inside the radius reports ENTERED rather than
     * INSIDE.
     */
    private GeographicPlaceLocationStatus geographicPlaceLocationStatus = GeographicPlaceLocationStatus.OUTSIDE;

    /**
     * Set at construction, then reset only when updateStatus actually changes the status, so
     * ellapseTimeInCurrentStatus measures time since the last transition.
     */
    private long lastChangeStatusTime = Clock.getCurrentTime();

    /**
     * Written by updateStatus and by both distance setters; getDistance and distanceToBorder read
     * it back.
     */
    private double distanceToLastUserLocation;

    /**
     * Only the PlaceLocation-copying constructor and the Parcel constructor set this; the other
     * constructors leave it false.
     */
    private boolean liveEvent;

    public GeographicPlaceLocation(final String id, final double latitude, final double longitude, final int radius) {
        this.id = id;
        // The provider name is fixed here, whereas the PlaceLocation constructor takes it from the
        // caller.
        this.geographicLocation = new GeographicLocation("GeographicPlaceLocation", latitude, longitude);
        this.radius = radius;
    }

    public GeographicPlaceLocation(final String providerName, final PlaceLocation placeLocation) {
        this.id = placeLocation.getId();
        this.geographicLocation = new GeographicLocation(providerName, placeLocation);
        this.radius = placeLocation.getRadius();
        this.liveEvent = placeLocation.isLiveEvent();
    }

    public GeographicPlaceLocation(final String id, final GeographicLocation geographicLocation, final int radius) {
        this.id = id;
        this.geographicLocation = geographicLocation;
        this.radius = radius;
    }

    /**
     * @return Distance from the border of the radius of the location.<br>
     * <ul>
     * <li>if the position is exactly on the border, the return value is 0</li>
     * <li>if the position is inside the radius, the return value is negative</li>
     * <li>if the position is outside the radius, the return value is positive</li>
     * </ul>
     */
    public double relativeDistanceToBorder(GeographicLocation geographicLocation) {
        // Example: a fix 130 from the centre with radius 100 gives 30 (outside); one 80 away gives
        // -20 (inside).
        return this.geographicLocation.distanceTo(geographicLocation) - this.radius;
    }

    /**
     * http://mathworld.wolfram.com/Circle-CircleIntersection.html
     * Computes the ratio of the intersection area between both the circles representing
     * the location position (this->geographicLocation, this->radius) and the bounding location of
     * the user (geographicLocation.{latitude;longitude}, horizontalAccuracy())
     */
    public double percentIntersection(GeographicLocation geographicLocation) {
        double radius1 = radius;

        // Without an accuracy value the user is treated as a 100-unit circle around the fix.
        double radius2 = geographicLocation.hasHorizontalAccuracy() ? geographicLocation.horizontalAccuracy() : 100.0;

        // d is the distance between the two centres, in the same unit as the radii.
        double d = this.geographicLocation.distanceTo(geographicLocation);

        // Total coverage.
        if (Utilities.sign(d + radius2 - radius1) <= 0) {
            // Consider the location has fully intersected here.
            return 1.0;
        }

        // Place circle wholly inside the user circle.
        if (Utilities.sign(d + radius1 - radius2) <= 0) {
            // Example: radius1 50, radius2 200, d 100 gives 100 + 50 - 200 = -50, so the small
            // place circle lies wholly inside the user circle.
            return 1.0;
        }

        // No intersection.
        if (Utilities.sign(d - (radius1 + radius2)) >= 0) {
            // Reached only when neither circle contains the other; a distance at or beyond the
            // radius sum, e.g. 150 for radii 100 and 50, means the circles at most touch.
            return 0.0;
        }

        // Lens area of two crossing circles: each acos term is a circular sector whose angle comes
        // from the law of cosines, and the square-root term subtracts the triangle area between
        // the centres and the two crossing points.
        double area = (radius1 * radius1) * Math.acos((d * d + radius1 * radius1 - radius2 * radius2) / (2 * d * radius1)) + (radius2 * radius2) * Math.acos((d * d + radius2 * radius2 - radius1 * radius1) / (2 * d * radius2)) - 0.5 * Math.sqrt((-d + radius1 + radius2) * (d + radius1 - radius2) * (d - radius1 + radius2) * (d + radius1 + radius2));

        // Worked example: r1 = r2 = 100 and d = 100 give acos(0.5) for both sectors, an area of
        // about 20944 - 8660 = 12284, which divided by 31416 is about 0.39.
        return area / (radius1 * radius1 * Math.PI);
    }

    /**
     * @return True if the position is inside the radius of this location.
     */
    public boolean inside(GeographicLocation geographicLocation) {
        // A fix exactly on the border counts as inside.
        return Utilities.sign(relativeDistanceToBorder(geographicLocation)) <= 0;
    }

    public GeographicPlaceLocationStatus geographicPlaceLocationStatus() {
        return geographicPlaceLocationStatus;
    }

    public long lastChangeStatusTime() {
        return lastChangeStatusTime;
    }

    public long ellapseTimeInCurrentStatus() {
        // Measured against the current Clock time, so it keeps growing between updates while the
        // status holds.
        return Clock.getCurrentTime() - lastChangeStatusTime;
    }

    public void updateStatus(GeographicLocation geographicLocation) {

        // The distance is refreshed on every call, before and independent of any status change.
        updateDistanceToLastLocation(geographicLocation);

        final boolean geographicLocationInside = inside(geographicLocation);

        final GeographicPlaceLocationStatus previousStatus = geographicPlaceLocationStatus;

        final GeographicPlaceLocationStatus newStatus;
        // ENTERED and EXITED each last one update. Example: starting at OUTSIDE, the fixes inside,
        // inside, outside, outside give ENTERED, INSIDE, EXITED, OUTSIDE.
        switch (previousStatus) {
            case OUTSIDE: {
                if (geographicLocationInside) {
                    newStatus = GeographicPlaceLocationStatus.ENTERED;
                } else {
                    newStatus = GeographicPlaceLocationStatus.OUTSIDE;
                }
            }
            break;

            case ENTERED: {
                if (geographicLocationInside) {
                    newStatus = GeographicPlaceLocationStatus.INSIDE;
                } else {
                    newStatus = GeographicPlaceLocationStatus.EXITED;
                }
            }
            break;

            case INSIDE: {
                if (geographicLocationInside) {
                    newStatus = GeographicPlaceLocationStatus.INSIDE;
                } else {
                    newStatus = GeographicPlaceLocationStatus.EXITED;
                }
            }
            break;

            case EXITED: {
                if (geographicLocationInside) {
                    newStatus = GeographicPlaceLocationStatus.ENTERED;
                } else {
                    newStatus = GeographicPlaceLocationStatus.OUTSIDE;
                }
            }
            break;

            default:
                return;
        }

        // Stamping the time only on a real transition keeps ellapseTimeInCurrentStatus counting
        // from the start of the current status.
        if (previousStatus != newStatus) {
            geographicPlaceLocationStatus = newStatus;
            lastChangeStatusTime = Clock.getCurrentTime();
        }
    }

    public double distanceToLastLocation() {
        return distanceToLastUserLocation;
    }

    private void updateDistanceToLastLocation(GeographicLocation geographicLocation) {
        this.distanceToLastUserLocation = this.geographicLocation.distanceTo(geographicLocation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeographicPlaceLocation)) return false;

        GeographicPlaceLocation geographicLocation = (GeographicPlaceLocation) o;

        // A matching id is enough on its own; different ids still match when radius and position
        // agree.
        if (id.equals(geographicLocation.id)) {
            return true;
        } else {

            if (radius != geographicLocation.radius) {
                return false;
            }

            return this.geographicLocation.samePosition(geographicLocation.geographicLocation);
        }
    }

    @Override
    public int hashCode() {
        // A constant keeps hashing consistent with this equals, since two instances can be equal
        // by id while radius and position differ, or by position while ids differ.
        return 0;
    }

    /**
     * GETTERS
     */

    public String getId() {
        return id;
    }

    public float getDistance() {
        return (float) distanceToLastUserLocation;
    }

    public void setDistance(float distance) {
        // Shares the field with setDistanceToBorder, so the last call of either wins.
        this.distanceToLastUserLocation = distance;
    }

    public float distanceToBorder() {
        return (float) (distanceToLastUserLocation - radius);
    }

    public void setDistanceToBorder(float distanceToBorder) {
        // Stored as a centre distance: radius 50 and border distance 20 store 70, which
        // getDistance returns and distanceToBorder turns back into 20.
        this.distanceToLastUserLocation = distanceToBorder + radius;
    }

    public Location getLocation() {
        return geographicLocation.toLocation();
    }

    public int getRadius() {
        return radius;
    }

    public boolean isLiveEvent() {
        return liveEvent;
    }

    /**
     * SORTABLE
     */

    @Override
    public int compareTo(GeographicPlaceLocation object) {
        if (this == object) return 0;

        // Unlike equals, a matching id does not end the comparison; radius and then position still
        // decide.
        int result = id.compareTo(object.id);
        if (result != 0) return result;

        // Plain int subtraction puts smaller radii first.
        result = (radius - object.radius);
        if (result != 0) {
            return result;
        }

        // Positions that samePosition accepts compare equal before the coordinates themselves are
        // checked.
        if (geographicLocation.samePosition(object.geographicLocation)) {
            return 0;
        }

        // Latitude decides first and longitude only breaks ties, each by the sign of the
        // difference.
        result = Utilities.sign(geographicLocation.latitude() - object.geographicLocation.latitude());
        if (result != 0) return result;

        result = Utilities.sign(geographicLocation.longitude() - object.geographicLocation.longitude());

        return result;
    }

    @Override
    public String toString() {
        return "GeographicPlaceLocation [" +
                " id='" + id + '\'' +
                ", geographicLocation=" + geographicLocation +
                ", radius=" + radius +
                ", geographicPlaceLocationStatus=" + geographicPlaceLocationStatus +
                ", lastChangeStatusTime=" + lastChangeStatusTime +
                ", distanceToLastUserLocation=" + distanceToLastUserLocation +
                " ]";
    }

    /**
     * PARCELABLE
     */

    protected GeographicPlaceLocation(Parcel in) {
        // Reads must follow the exact order of writeToParcel.
        id = in.readString();
        geographicLocation = in.readParcelable(GeographicLocation.class.getClassLoader());
        radius = in.readInt();
        int tmpGeographicPlaceLocationStatus = in.readInt();
        // -1 restores a null status; other values index the enum by ordinal, so reordering
        // GeographicPlaceLocationStatus changes what stored parcels decode to.
        geographicPlaceLocationStatus = tmpGeographicPlaceLocationStatus == -1 ? null : GeographicPlaceLocationStatus.values()[tmpGeographicPlaceLocationStatus];
        lastChangeStatusTime = in.readLong();
        distanceToLastUserLocation = in.readDouble();
        liveEvent = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(geographicLocation, flags);
        dest.writeInt(radius);
        dest.writeInt(geographicPlaceLocationStatus == null ? -1 : geographicPlaceLocationStatus.ordinal());
        dest.writeLong(lastChangeStatusTime);
        dest.writeDouble(distanceToLastUserLocation);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (liveEvent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GeographicPlaceLocation> CREATOR = new Parcelable.Creator<GeographicPlaceLocation>() {
        @Override
        public GeographicPlaceLocation createFromParcel(Parcel in) {
            return new GeographicPlaceLocation(in);
        }

        @Override
        public GeographicPlaceLocation[] newArray(int size) {
            return new GeographicPlaceLocation[size];
        }
    };
}
