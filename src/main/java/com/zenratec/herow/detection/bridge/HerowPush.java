package com.zenratec.herow.detection.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.content.Place;

/**
 * The place of a push notification: a push has no beacon or zone, so its only field is the push
 * id, which getId returns.
 */
public class HerowPush implements Place {

    private final String pushId;

    public HerowPush(String pushId) {
        this.pushId = pushId;
    }

    @Override
    public String getId() {
        return pushId;
    }

    @Override
    public String toString() {
        return "HerowPush [ pushId='" + pushId + "' ]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pushId);
    }

    public static final Parcelable.Creator<HerowPush> CREATOR = new Parcelable.Creator<HerowPush>() {
        @Override
        public HerowPush createFromParcel(Parcel source) {
            return new HerowPush(source.readString());
        }

        @Override
        public HerowPush[] newArray(int size) {
            return new HerowPush[size];
        }
    };
}
