/*
 * Notification for a push message rather than a detected place. Its place id and place come from
 * pushId, it is always persistent, with radius 20 and type PUSH. The description comes from its
 * own descr field. Campaign, pushId and descr are filled only from a Parcel, after the parent's
 * fields.
 */
package com.zenratec.herow.detection.bridge;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.herow.cache.model.CampaignInterval;
import com.zenratec.herow.model.HerowCampaign;
import com.zenratec.herow.model.herow.HerowPlaceNotification;
import com.zenratec.herow.model.sdk.Technology;

public class HerowPushNotification extends HerowPlaceNotification {

    private HerowCampaign campaign;
    private String pushId;
    private String descr;

    private static final String TAG = "HerowPushNotification";

    @Override
    public boolean getNotificationIsPersistent() {
        return true;
    }

    @Override
    public Place getPlace() {
        // Builds a new HerowPush on each call, so two calls return different objects with the same
        // push id.
        return new HerowPush(pushId);
    }

    @Override
    public String getPlaceId() {
        return pushId;
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    public HerowCampaign getCampaign() {
        return campaign;
    }

    public void createInterval() {
        // Without a campaign nothing happens. Otherwise an interval starting at the current time,
        // with 0L as its second value, is appended to the campaign's list.
        if(campaign != null) {
            campaign.getIntervals().add(new CampaignInterval(Clock.getCurrentTime(), 0L));
        }
    }

    @Override
    public int getRadius() {
        return 20;
    }

    @Override
    public Technology.TYPE getType() {
        return Technology.TYPE.PUSH;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "HerowPushNotification [ pushId='" + pushId + "', title='" + title + "', description='" + description + '\'' + ", textToSpeech='" + textToSpeech + "', image='" + image + "', thumbnail='" + thumbnail + "', url='" + url + "', uri='" + uri + "', group='" + group + "', groupId='" + groupId + "' ]";
    }

    @Override
    public boolean hasDescription() {
        // Based on descr, not on the description field that toString prints.
        return !TextUtils.isEmpty(descr);
    }

    @Override
    public String getDescription() {
        return descr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is parent fields, campaign, pushId, descr; the Parcel constructor must read them
        // in the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.campaign, flags);
        dest.writeString(this.pushId);
        dest.writeString(this.descr);
    }

    /**
     * Declared as a creator of HerowPlaceNotification but always produces HerowPushNotification
     * instances.
     */
    public static final Parcelable.Creator<HerowPlaceNotification> CREATOR = new Parcelable.Creator<HerowPlaceNotification>() {
        @Override
        public HerowPushNotification createFromParcel(Parcel source) {
            return new HerowPushNotification(source);
        }

        @Override
        public HerowPushNotification[] newArray(int size) {
            return new HerowPushNotification[size];
        }
    };

    protected HerowPushNotification(Parcel in) {
        super(in);
        // Passes HerowCampaign's class loader so readParcelable can find the campaign's creator.
        this.campaign = in.readParcelable(HerowCampaign.class.getClassLoader());
        this.pushId = in.readString();
        this.descr = in.readString();
    }
}
