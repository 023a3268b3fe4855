/*
 * Adds notification data to the place information. The HerowContent constructor fills title,
 * description, speech text, image and thumbnail from the content's notification variants, sets the
 * delay to zero and derives the group name from the singleton initializer's region filter
 * configuration. Equality and hashing rest on placeId alone, and the delay is parcelled after the
 * parent's fields.
 */
package com.zenratec.herow.model.herow;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.actions.model.Campaign;
import com.zenratec.connectplace.actions.model.notification.PlaceNotification;
import com.zenratec.herow.HerowInitializer;
import com.zenratec.herow.model.HerowGroupConfiguration;
import com.zenratec.herow.model.sdk.HerowContent;

public class HerowPlaceNotification extends HerowPlaceInformation implements PlaceNotification {
    /**
     * Transient and not parcelled; the Parcel constructor leaves it null, and the group read back
     * from the parcel is used instead.
     */
    private transient HerowInitializer herowInitializer;
    protected int delay;
    private final static int DEFAULT_DELAY = 0;

    public HerowPlaceNotification() {
        herowInitializer = HerowInitializer.getInstance();
    }

    public HerowPlaceNotification(HerowContent herowContent) {
        // Sets herowContent and groupId first, so initGroupName can read the content below.
        super(herowContent);
        herowInitializer = HerowInitializer.getInstance();
        title = herowContent.getNotificationTitle();
        description = herowContent.getNotificationDescription();
        textToSpeech = herowContent.getNotificationTextToSpeech();
        image = herowContent.getNotificationImage();
        thumbnail = herowContent.getNotificationThumbnail();
        delay = DEFAULT_DELAY;
        group = initGroupName();
    }

    /**
     * Reads the value named by the configuration's category and field name from the content; with
     * no initializer, configuration or content, the group is the empty string, which hasGroup
     * treats as absent.
     */
    private String initGroupName() {
        String groupValue = "";
        if (herowInitializer != null) {
            HerowGroupConfiguration herowGroupConfiguration = herowInitializer.getRegionFilterConfiguration();
            if (herowGroupConfiguration != null && herowContent != null) {
                groupValue = herowContent.getValue(herowGroupConfiguration.getCategory(), herowGroupConfiguration.getFieldName());
            }
        }
        return groupValue;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public Campaign getCampaign() {
        return this.herowContent.getCampaign();
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof and compares placeId only, unlike the parent; two notifications for
        // placeId "p1" with different content are equal.
        if (!(o instanceof HerowPlaceNotification)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        HerowPlaceNotification rhs = (HerowPlaceNotification) o;
        return rhs.placeId.equals(placeId);
    }


    @Override
    public int hashCode() {
        // Seed 17 and multiplier 31 over placeId only, so it matches equals.
        int result = 17;
        result = 31 * result + placeId.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first and delay last, mirroring super(in) followed by readInt in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.delay);
    }

    protected HerowPlaceNotification(Parcel in) {
        super(in);
        this.delay = in.readInt();
    }

    /**
     * Unmarshalling through this creator rebuilds a HerowPlaceNotification, delay included, not
     * the parent type.
     */
    public static final Parcelable.Creator<HerowPlaceNotification> CREATOR = new Parcelable.Creator<HerowPlaceNotification>() {
        @Override
        public HerowPlaceNotification createFromParcel(Parcel source) {
            return new HerowPlaceNotification(source);
        }

        @Override
        public HerowPlaceNotification[] newArray(int size) {
            return new HerowPlaceNotification[size];
        }
    };

    @Override
    public String toString() {
        return "HerowPlaceNotification [ " +
                "placeId='" + getPlaceId() + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", textToSpeech='" + textToSpeech + '\'' +
                ", image='" + image + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", url='" + url + '\'' +
                ", uri='" + uri + '\'' +
                ", group='" + group + '\'' +
                ", groupId='" + groupId + '\'' +
                " ]";
    }
}
