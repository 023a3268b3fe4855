/*
 * Holds the displayable content of a place (title, description, speech text, images, links, tag
 * and group) together with the HerowContent it came from, and exposes it through PlaceInformation.
 * The HerowContent constructor copies the id, proximity, link fields and notification flags out of
 * the content and assigns a fresh random group id. Text and image fields are left for setters or
 * subclasses to fill. Type, coordinates, radius and place are read from the held content on each
 * call, and the whole object is flattened to a Parcel field by field and rebuilt in the same order
 * through CREATOR.
 */
package com.zenratec.herow.model.herow;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenratec.connectplace.actions.model.PlaceInformation;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceProximity;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.herow.model.sdk.Technology;

import java.util.Objects;
import java.util.UUID;

public class HerowPlaceInformation implements PlaceInformation {
    protected String placeId;
    protected String title;
    protected String description;
    protected String textToSpeech;
    protected String image;
    protected String thumbnail;
    protected String url;
    protected String uri;
    protected String tag;
    protected String group;
    protected String groupId;
    protected HerowContent herowContent;
    protected double dwellTime;
    protected boolean isPersistent;
    protected boolean isOnExit;

    /**
     * Sets only the proximity; herowContent stays null, so getType, getLatitude, getLongitude,
     * getRadius and getPlace need setHerowContent to be called first.
     */
    public HerowPlaceInformation() {
        placeProximity = PlaceProximity.PLACE_PROXIMITY.UNKNOWN;
    }

    /**
     * Null only when the content supplied none or a parcel stored -1 for it.
     */
    protected PlaceProximity.PLACE_PROXIMITY placeProximity;

    public HerowPlaceInformation(HerowContent herowContent) {

        this.herowContent = herowContent;
        this.placeId = herowContent.getPlaceId();
        this.placeProximity = herowContent.getProximity();
        // Each construction draws a new random UUID, so two infos built from the same content get
        // different group ids unless setGroupId replaces them.
        this.groupId = generateId();
        // Null redirect URL, URI and tag become empty strings, which TextUtils.isEmpty in
        // hasDeepLink and hasTag treats as absent.
        this.url = herowContent.getRedirectUrl() != null ? herowContent.getRedirectUrl() : "";
        this.uri = herowContent.getUri() != null ? herowContent.getUri() : "";
        this.tag = herowContent.getTag() != null ? herowContent.getTag() : "";
        this.isPersistent = herowContent.isPersistent();
        this.isOnExit = herowContent.isOnExit();
        this.dwellTime  = herowContent.dwellTime();
    }

    public Technology.TYPE getType() {
        return getHerowContent().getType();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getTextToSpeech() {
        // Falls back in order: speech text if non-empty, else description if non-empty, else
        // title, which may itself be null. Example: textToSpeech "" with description "Sale"
        // returns "Sale".
        return textToSpeech != null && textToSpeech.length() > 0 ? textToSpeech : description != null && description.length() > 0 ? description : title;
    }

    public void setTextToSpeech(String textToSpeech) {
        this.textToSpeech = textToSpeech;
    }

    @Override
    public boolean hasImage() {
        return image != null && image.length() > 0;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public boolean hasThumbnail() {
        return thumbnail != null && thumbnail.length() > 0;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String getDeepLink() {
        return uri;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public double getLatitude() {
        // Reads through the content's POI on every call, so herowContent and its POI must both be
        // set.
        return this.herowContent.getPoi().getLatitude();
    }

    @Override
    public double getLongitude() {
        return this.herowContent.getPoi().getLongitude();
    }

    @Override
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    @Override
    public boolean isInApp() {
        // Counts as in-app exactly when a non-empty tag is present.
        return hasTag();
    }

    @Override
    public boolean hasDescription() {
        return !TextUtils.isEmpty(description);
    }

    @Override
    public boolean hasTextToSpeech() {
        return !TextUtils.isEmpty(textToSpeech);
    }

    @Override
    public boolean hasGroup() {
        return !TextUtils.isEmpty(group);
    }

    @Override
    public boolean hasDeepLink() {
        return !TextUtils.isEmpty(uri);
    }

    @Override
    public boolean hasTag() {
        return !TextUtils.isEmpty(tag);
    }

    @Override
    public boolean getNotificationIsPersistent() {
        return isPersistent;
    }

    @Override
    public boolean getNotificationIsOnExit() {
        return isOnExit;
    }

    @Override
    public int getRadius(){
        return herowContent.getRadius();
    }

    @Override
    public double getDwellTime() {
        return dwellTime;
    }

    @Override
    public boolean hasTag(String tag) {
        // Substring match, not equality: a stored tag "promo,vip" matches "vip" and also "pro".
        if (hasTag()) {
            return this.tag.contains(tag);
        }
        return false;
    }

    @Override
    public boolean hasContent() {
        // False only when title and description are both null or empty.
        return !(isEmpty(getTitle()) && isEmpty(getDescription()));
    }

    /**
     * Null or zero-length counts as empty; the parameter is used for any string, not only titles.
     */
    protected boolean isEmpty(String title) {
        return title == null || title.length() <= 0;
    }

    @Override
    public PlaceProximity.PLACE_PROXIMITY getPlaceProximity() {
        return placeProximity;
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's own
     * field initialisers.
     */
    public String generateId() {
        return UUID.randomUUID().toString();
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDeepLink(String deepLink) {
        this.uri = deepLink;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public HerowContent getHerowContent() {
        return herowContent;
    }

    public void setHerowContent(HerowContent herowContent) {
        this.herowContent = herowContent;
    }

    public void setPlaceProximity(PlaceProximity.PLACE_PROXIMITY placeProximity) {
        this.placeProximity = placeProximity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Place getPlace() {
        return herowContent.getPlace();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, so a HerowPlaceNotification never equals a plain
        // HerowPlaceInformation; only placeId and herowContent are compared, and display fields,
        // group and proximity are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HerowPlaceInformation that = (HerowPlaceInformation) o;

        if (!Objects.equals(placeId, that.placeId)) return false;
        return Objects.equals(herowContent, that.herowContent);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, with null counted as 0, so equal objects hash alike.
        int result = placeId != null ? placeId.hashCode() : 0;
        result = 31 * result + (herowContent != null ? herowContent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HerowPlaceInformation [ " +
                "placeId='" + placeId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", textToSpeech='" + textToSpeech + '\'' +
                ", image='" + image + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", url='" + url + '\'' +
                ", uri='" + uri + '\'' +
                ", tag='" + tag + '\'' +
                ", group='" + group + '\'' +
                ", groupId='" + groupId + '\'' +
                ", placeProximity=" + placeProximity +
                ", herowContent=" + herowContent +
                " ]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: eleven strings, two flag bytes, dwell time,
        // proximity ordinal, then the content. The Parcel constructor must read in exactly this
        // order, so a new field goes into both at the same position.
        dest.writeString(this.placeId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.textToSpeech);
        dest.writeString(this.image);
        dest.writeString(this.thumbnail);
        dest.writeString(this.url);
        dest.writeString(this.uri);
        dest.writeString(this.tag);
        dest.writeString(this.group);
        dest.writeString(this.groupId);
        dest.writeByte(this.isPersistent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOnExit ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.dwellTime);
        // Stored as the enum ordinal with -1 for null, so reordering PLACE_PROXIMITY constants
        // changes how stored parcels decode.
        dest.writeInt(this.placeProximity == null ? -1 : this.placeProximity.ordinal());
        dest.writeParcelable(this.herowContent, flags);
    }

    /**
     * Protected so subclasses can read these fields first through super(in) and then append their
     * own.
     */
    protected HerowPlaceInformation(Parcel in) {
        this.placeId = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.textToSpeech = in.readString();
        this.image = in.readString();
        this.thumbnail = in.readString();
        this.url = in.readString();
        this.uri = in.readString();
        this.tag = in.readString();
        this.group = in.readString();
        this.groupId = in.readString();
        this.isPersistent = in.readByte() != 0;
        this.isOnExit = in.readByte() != 0;
        this.dwellTime = in.readDouble();
        int tmpPlaceProximity = in.readInt();
        // -1 maps back to null; any other value indexes values(), e.g. 0 gives the first declared
        // constant.
        this.placeProximity = tmpPlaceProximity == -1 ? null : PlaceProximity.PLACE_PROXIMITY.values()[tmpPlaceProximity];
        this.herowContent = in.readParcelable(HerowContent.class.getClassLoader());
    }

    /**
     * The Parcelable contract looks up this static field to rebuild instances and to make typed
     * arrays.
     */
    public static final Parcelable.Creator<HerowPlaceInformation> CREATOR = new Parcelable.Creator<HerowPlaceInformation>() {
        @Override
        public HerowPlaceInformation createFromParcel(Parcel source) {
            return new HerowPlaceInformation(source);
        }

        @Override
        public HerowPlaceInformation[] newArray(int size) {
            return new HerowPlaceInformation[size];
        }
    };
}
