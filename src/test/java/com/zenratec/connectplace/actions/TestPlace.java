/*
 * Stands in for a place's content on both the notification path and the in-app action path. Tests
 * set its public fields directly, and every other getter returns a fixed value. Identity is the
 * place id alone: equals, hashCode and toString use only the id, so two instances with the same id
 * but different titles or proximities compare equal. The static campaign factory builds campaigns
 * from a filter map for the notification filter tests. Parcelling keeps only the id, title, image
 * and onExit, so a copy read back through CREATOR loses any other field a test set.
 */
package com.zenratec.connectplace.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.actions.model.Campaign;
import com.zenratec.connectplace.actions.model.Interval;
import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.connectplace.common.content.PlaceProximity.PLACE_PROXIMITY;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Content of a place for the actions tests: a notification and an in-app action. Equal by place id.
 */
public class TestPlace implements PlaceNotification, PlaceInAppAction {

    /**
     * Must be non-null, because equals and hashCode dereference it.
     */
    public final String placeId;
    /**
     * hasTitle stays true until a test sets this field to null.
     */
    public String title = "Title";
    /**
     * Null by default, so hasImage is false until a test sets a URL.
     */
    public String image;
    public boolean onExit;
    public int radius = 100;
    public Campaign campaign;
    /**
     * Returned as the default conditions. The in-app tests show that "=" makes showing wait on
     * proximity, while the default "none" lets the action show on its first detection.
     */
    public String conditions = "none";
    /**
     * The proximity reported for the current detection. The in-app test switches it to FAR so that
     * the action's NEAR proximity no longer holds.
     */
    public PLACE_PROXIMITY proximity = PLACE_PROXIMITY.NEAR;
    public PLACE_PROXIMITY actionProximity = PLACE_PROXIMITY.NEAR;

    public TestPlace(String placeId) {
        this.placeId = placeId;
    }

    /** A campaign running now, with the given filters (e.g. "maxNumberNotifications" -> "1"). */
    public static Campaign campaign(final String id, final Map<String, String> filters) {
        // An anonymous campaign that returns the caller's id and the very same filter map, so
        // changes made to the map after this call show through getFilters. Its single interval and
        // both of its dates are all 0.
        return new Campaign() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public Map<String, String> getFilters() {
                return filters;
            }

            @Override
            public List<Interval> getIntervals() {
                return Collections.<Interval>singletonList(new Interval() {
                    @Override
                    public long getStart() {
                        return 0;
                    }

                    @Override
                    public long getEnd() {
                        return 0;
                    }
                });
            }

            @Override
            public long getStartDate() {
                return 0;
            }

            @Override
            public long getEndDate() {
                return 0;
            }
        };
    }

    @Override public String getPlaceId() { return placeId; }
    @Override public String getTitle() { return title; }
    @Override public boolean hasTitle() { return title != null; }
    @Override public String getImage() { return image; }
    @Override public boolean hasImage() { return image != null; }
    @Override public String getThumbnail() { return null; }
    @Override public boolean hasThumbnail() { return false; }
    @Override public String getTag() { return null; }
    @Override public boolean hasTag(String tag) { return false; }
    @Override public boolean hasTag() { return false; }
    @Override public PLACE_PROXIMITY getPlaceProximity() { return proximity; }
    @Override public String getDeepLink() { return null; }
    /**
     * Built from the id, for example "Description of p1", so hasDescription can always return
     * true.
     */
    @Override public String getDescription() { return "Description of " + placeId; }
    @Override public boolean hasDescription() { return true; }
    @Override public boolean hasDeepLink() { return false; }
    @Override public String getTextToSpeech() { return null; }
    @Override public boolean hasTextToSpeech() { return false; }
    @Override public boolean getNotificationIsOnExit() { return onExit; }
    @Override public boolean getNotificationIsPersistent() { return false; }
    @Override public double getDwellTime() { return 0; }
    @Override public String getGroup() { return null; }
    @Override public String getGroupId() { return null; }
    @Override public boolean hasGroup() { return false; }
    @Override public double getLatitude() { return 0; }
    @Override public double getLongitude() { return 0; }
    @Override public int getRadius() { return radius; }
    @Override public boolean hasContent() { return true; }
    @Override public boolean isInApp() { return true; }
    @Override public Campaign getCampaign() { return campaign; }
    @Override public int getDelay() { return 0; }
    @Override public boolean hasCustomConditions() { return false; }
    @Override public String getCustomConditions() { return null; }
    @Override public String getDefaultConditions() { return conditions; }
    @Override public PLACE_PROXIMITY getActionProximity() { return actionProximity; }
    @Override public String getAction() { return "show"; }

    @Override
    public boolean equals(Object o) {
        // Matches only a TestPlace with an equal id, which includes subclasses, since instanceof
        // accepts them.
        return o instanceof TestPlace && ((TestPlace) o).placeId.equals(placeId);
    }

    @Override
    public int hashCode() {
        return placeId.hashCode();
    }

    @Override
    public String toString() {
        return "TestPlace " + placeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in createFromParcel. Radius, campaign, conditions
        // and both proximities are not written.
        dest.writeString(placeId);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeInt(onExit ? 1 : 0);
    }

    public static final Parcelable.Creator<TestPlace> CREATOR = new Parcelable.Creator<TestPlace>() {
        @Override
        public TestPlace createFromParcel(Parcel source) {
            // The id is read first because the constructor needs it. The fields that were not
            // written come back at their declared defaults, for example radius 100 and NEAR.
            TestPlace place = new TestPlace(source.readString());
            place.title = source.readString();
            place.image = source.readString();
            // The boolean travels as 1 or 0, and any other int reads back as false.
            place.onExit = source.readInt() == 1;
            return place;
        }

        @Override
        public TestPlace[] newArray(int size) {
            return new TestPlace[size];
        }
    };
}
