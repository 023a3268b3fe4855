/*
 * Records one enter or exit event for a zone hash, stamped with the clock time when it is built,
 * with location, app state and motion context filled in afterwards by setters. toJson turns it
 * into the "zone", "ts", "lat", "lng", "type" and "accuracy" keys, and adds "app_state" and
 * "motion_context" only when they are set. writeToParcel and the Parcel constructor move the same
 * fields across Android Parcel boundaries, and both must handle the fields in the same order.
 */
package com.zenratec.connectplace.placedetection.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.provider.context.model.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEvent implements Parcelable {

    private String hash;

    private long timestamp;

    private double lat;

    private double lng;

    private float accuracy;

    private LiveEventType type;

    private String appState;

    private Context context;

    public LiveEvent(String hash, LiveEventType type) {
        this.hash = hash;
        this.type = type;
        // The time is taken once, here, so it marks when the event was built and not when the
        // location or context was added later.
        timestamp = Clock.getCurrentTime();
    }

    /**
     * The location must be non-null. Until this is called, lat, lng and accuracy stay 0 and are
     * written as 0 by both toJson and writeToParcel.
     */
    public void setLocation(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        accuracy = location.getAccuracy();
    }

    public void setAppState(String appState){
        this.appState = appState;
    }

    public void setContext(Context currentContext) {
        this.context = currentContext;
    }

    public String getHash() {
        return hash;
    }

    public LiveEventType getType() {
        return type;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("zone", hash);
        json.put("ts", timestamp);
        json.put("lat", lat);
        json.put("lng", lng);
        json.put("type", type);
        json.put("accuracy", accuracy);
        if (appState != null) json.put("app_state", appState);
        // When a context is set, its motion must be non-null, because toJson calls toJson on it
        // directly.
        if (context != null) json.put("motion_context", context.getMotion().toJson());
        return json;
    }

    @Override
    public String toString() {
        return "LiveEvent [ hash='" + hash + "'" +
                ", timestamp=" + timestamp +
                ", lat=" + lat +
                ", lng=" + lng +
                ", accuracy=" + accuracy +
                ", type=" + type +
                " ]";
    }

    /**
     * Parcelable needs this CREATOR to rebuild events through the protected Parcel constructor.
     */
    public static final Creator<LiveEvent> CREATOR = new Creator<LiveEvent>() {
        @Override
        public LiveEvent createFromParcel(Parcel source) {
            return new LiveEvent(source);
        }

        @Override
        public LiveEvent[] newArray(int size) {
            return new LiveEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeLong(timestamp);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeFloat(accuracy);
        dest.writeString(appState);
        dest.writeParcelable(context, flags);
        // The type is written last as its ordinal, with -1 for null. Reordering LiveEventType
        // constants changes what parcelled values mean: ENTER is 0 and EXIT is 1.
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A change to one method must
     * be matched in the other, or every later field is read from the wrong place.
     */
    protected LiveEvent(Parcel in) {
        this.hash = in.readString();
        this.timestamp = in.readLong();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.accuracy = in.readFloat();
        this.appState = in.readString();
        this.context = in.readParcelable(Context.class.getClassLoader());
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : LiveEventType.values()[tmpType];
    }
}
