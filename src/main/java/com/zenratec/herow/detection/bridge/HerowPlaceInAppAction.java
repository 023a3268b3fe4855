/*
 * Parcelable in-app action built from a HerowContent, holding its display text, condition strings,
 * action type and desired proximity. Identity rests on placeId alone: equals and hashCode compare
 * only placeId, so two actions for the same place are equal whatever their other fields hold.
 * Parceling writes the parent's fields first, then this class's four fields in the order the
 * Parcel constructor reads them back.
 */
package com.zenratec.herow.detection.bridge;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenratec.connectplace.actions.model.inappaction.PlaceInAppAction;
import com.zenratec.connectplace.common.content.PlaceProximity;
import com.zenratec.herow.model.herow.HerowPlaceInformation;
import com.zenratec.herow.model.sdk.HerowContent;

public class HerowPlaceInAppAction extends HerowPlaceInformation implements PlaceInAppAction {

    private String defaultConditions;
    private String customConditions;
    private String alertActionType;
    private PlaceProximity.PLACE_PROXIMITY desiredProximity;

    /**
     * Leaves every field of this class null.
     */
    public HerowPlaceInAppAction() {}

    public HerowPlaceInAppAction(HerowContent newContent) {
        super(newContent);
        this.title = newContent.getInAppActionTitle();
        this.description = newContent.getInAppActionDescription();
        this.textToSpeech = newContent.getInAppActionTextToSpeech();
        this.thumbnail = newContent.getInAppActionThumbnail();
        this.alertActionType = newContent.getAction();
        // An empty default condition becomes "none": "" gives "none", "geo" stays "geo". The
        // getter must not return null, or length() throws.
        this.defaultConditions =
                (newContent.getDefaultInAppActionCondition().length() > 0) ? newContent.getDefaultInAppActionCondition() : "none";
        this.customConditions = newContent.getCustomCondition();
        this.desiredProximity = newContent.getAlertActionProximity();
        // Image and group are set to empty strings instead of being taken from the content.
        this.image = "";
        this.group = "";
    }

    public void setDefaultConditions(String defaultConditions) {
        this.defaultConditions = defaultConditions;
    }

    @Override public String getDefaultConditions() {
        return defaultConditions;
    }

    @Override public String getCustomConditions() {
        return this.customConditions;
    }

    @Override public boolean hasContent() {
        // True if the parent reports content, or if the tag is not empty by isEmpty.
        return super.hasContent() || !isEmpty(getTag());
    }

    @Override public boolean hasCustomConditions() {
        // False for both null and "".
        return !TextUtils.isEmpty(customConditions);
    }


    @Override public String getAction() {
        return alertActionType;
    }

    @Override public PlaceProximity.PLACE_PROXIMITY getActionProximity() {
        return desiredProximity;
    }

    public void setDesiredProximity(PlaceProximity.PLACE_PROXIMITY desiredProximity) {
        this.desiredProximity = desiredProximity;
    }

    public void setCustomConditions(String placeConditions) {
        this.customConditions = placeConditions;
    }

    @Override public String toString() {
        return "AdtagPlaceInAppActions [ placeId='" + placeId + "', title='" + title + "', description='" + description + '\'' + ", " +
            "textToSpeech='" + textToSpeech + "', image='" + image + "', thumbnail='" + thumbnail + "', defaultConditions='" +
            defaultConditions + "', deepLink='" + getDeepLink() + "', customConditions='" + customConditions + "', groupId='" + groupId +
                "', placeProximity=" + placeProximity + ", desiredProximity=" + desiredProximity + " ]";
    }

    @Override public boolean equals(Object other) {
        // The instanceof check comes first, so null is never equal.
        if(!(other instanceof HerowPlaceInAppAction)) {
            return false;
        }
        if(other == this) {
            return true;
        }
        HerowPlaceInAppAction action = (HerowPlaceInAppAction)other;

        // placeId must be non-null on this object, or equals throws.
        return action.placeId.equals(placeId);
    }

    @Override public int hashCode() {
        // Hash depends only on placeId, matching equals: 17 * 31 + placeId.hashCode().
        int result = 17;
        result = 31 * result + placeId.hashCode();

        return result;
    }

    ////////////////////////////
    // Parcelable methods
    ///////////////////////////

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.defaultConditions);
        dest.writeString(this.customConditions);
        dest.writeString(this.alertActionType);
        // A null proximity is written as -1, otherwise its ordinal, so ordinal 2 is written as 2.
        dest.writeInt(this.desiredProximity == null ? -1 : this.desiredProximity.ordinal());
    }

    /**
     * Rebuilds actions through the Parcel constructor.
     */
    public static final Parcelable.Creator<HerowPlaceInAppAction> CREATOR = new Parcelable.Creator<HerowPlaceInAppAction>() {
        @Override public HerowPlaceInAppAction createFromParcel(Parcel source) {
            return new HerowPlaceInAppAction(source);
        }

        @Override public HerowPlaceInAppAction[] newArray(int size) {
            return new HerowPlaceInAppAction[size];
        }
    };

    protected HerowPlaceInAppAction(Parcel in) {
        super(in);
        this.defaultConditions = in.readString();
        this.customConditions = in.readString();
        this.alertActionType = in.readString();
        int tmpDesiredProximity = in.readInt();
        // -1 restores null. Any other value indexes values(), so the enum order must be the same
        // when writing and reading.
        this.desiredProximity = tmpDesiredProximity == -1 ? null : PlaceProximity.PLACE_PROXIMITY.values()[tmpDesiredProximity];
    }
}
