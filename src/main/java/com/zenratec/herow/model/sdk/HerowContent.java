/*
 * Bundles the data for one place: an Access with its technologies, a FullPoi that holds values by
 * category and field key, an optional campaign, and the detected place with its id and proximity.
 * The getters read poi values through the CATEGORY and FIELD keys, split into a notification
 * section and an in-app action section. The technology type can be inferred from placeId, and
 * placeId can be derived back from the current technology. A deadline timestamp marks how long the
 * content counts as cached. Equality and hashing use placeId first, then the access and poi ids,
 * then object identity.
 */
package com.zenratec.herow.model.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceContent;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.content.PlaceProximity;
import com.zenratec.connectplace.provider.model.PlaceUpdater;
import com.zenratec.herow.model.Access;
import com.zenratec.herow.model.FullPoi;
import com.zenratec.herow.model.HerowCampaign;
import com.zenratec.util.BleUtils;

import java.util.Locale;

/**
 * PlaceUpdater lets a detected Place be pushed in through updatePlace, and PlaceContent exposes
 * the resulting id through getPlaceId.
 */
public class HerowContent implements Parcelable, PlaceContent, PlaceUpdater {

    private static final String TAG = HerowContent.class.getSimpleName();
    /**
     * 1000 * 60 * 10 = 600000 milliseconds; addToCache adds this to the current time.
     */
    private static final int MAX_TIME_CACHE = 1000 * 60 * 10; // 10 min
    private boolean isRealtimeNeeded;
    private Access access;
    private FullPoi poi;
    private HerowCampaign campaign;
    /**
     * Absolute wall-clock deadline in milliseconds, and 0 until addToCache runs, so a fresh object
     * reports its cache as unavailable.
     */
    private long maxTimeBeforeClearingCache;
    /**
     * Null until it is set, given to a constructor or inferred by identifyTechnologyType;
     * getCurrentTechnology uses it to pick a technology.
     */
    private Technology.TYPE type;
    private String placeId;
    private PlaceProximity.PLACE_PROXIMITY proximity;
    /**
     * Filled lazily by getCurrentTechnology and then kept, so changing type afterwards does not
     * replace an already resolved technology.
     */
    private Technology currentTechnology;
    private Place place;

    public HerowContent() {
    }

    public HerowContent(Access access, FullPoi poi) {
        this.access = access;
        this.poi = poi;
    }

    /**
     * placedAction is stored as place; currentTechnology and the cache deadline stay unset.
     */
    public HerowContent(Access access, FullPoi poi, HerowCampaign campaign, Technology.TYPE type,
                 String placeId, PlaceProximity.PLACE_PROXIMITY proximity, Place placedAction) {
        this.access = access;
        this.poi = poi;
        this.campaign = campaign;
        this.type = type;
        this.placeId = placeId;
        this.proximity = proximity;
        this.place = placedAction;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one side must
     * be mirrored on the other.
     */
    protected HerowContent(Parcel in) {

        // Any non-zero byte means true, matching the 1 or 0 that writeToParcel writes.
        this.isRealtimeNeeded = in.readByte() != 0;

        this.access = in.readParcelable(Access.class.getClassLoader());

        this.poi = in.readParcelable(FullPoi.class.getClassLoader());

        this.campaign = in.readParcelable(HerowCampaign.class.getClassLoader());

        this.maxTimeBeforeClearingCache = in.readLong();

        // -1 stands for a null type; any other value is an ordinal, so the writer and the reader
        // must share the same TYPE constant order.
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Technology.TYPE.values()[tmpType];

        this.placeId = in.readString();

        int tmpProximity = in.readInt();
        this.proximity = tmpProximity == -1 ? null : PlaceProximity.PLACE_PROXIMITY.values()[tmpProximity];

        this.currentTechnology = in.readParcelable(Technology.class.getClassLoader());

        this.place = in.readParcelable(Place.class.getClassLoader());
    }

    /**
     * True only when both access and poi are present; no other field is checked.
     */
    public boolean hasInformation() {
        return access != null && poi != null;
    }

    public Technology.TYPE getType() {
        return type;
    }

    public void setType(Technology.TYPE type) {
        this.type = type;
    }

    public Access getAccess() {
        return access;
    }

    public FullPoi getPoi() {
        return poi;
    }

    public HerowCampaign getCampaign() {
        return campaign;
    }

    /**
     * Returns null when no poi is loaded instead of delegating to it.
     */
    public String getValue(String category, String name) {
        if (poi == null) {
            return null;
        }
        return poi.getValue(category, name);
    }

    public boolean getBoolean(String category, String name) {
        return poi != null && poi.getBoolean(category, name);
    }

    /**
     * Returns 0.0 when no poi is loaded, so a missing poi looks the same as a stored zero.
     */
    public double getDouble(String category, String name) {
        if (poi == null) {
            return 0.0;
        }
        return poi.getDouble(category, name);
    }

    public String getMultimediaFile(String category, String name) {
        if (poi == null) {
            return null;
        }
        return poi.getMultimediaFile(category, name);
    }

    /**
     * A missing poi counts as empty, so every has...Content check reports false when no poi is
     * loaded.
     */
    public boolean isEmpty(String category, String name) {
        return poi == null || poi.isEmpty(category, name);
    }

    /**
     * Add to cache the current Herow content
     */
    public void addToCache() {
        // Each call moves the deadline to 10 minutes after now, so calling it again extends the
        // cache.
        maxTimeBeforeClearingCache = System.currentTimeMillis() + MAX_TIME_CACHE;
    }

    /**
     * Gives the status of current Content, if it should be updated or not
     *
     * @return true while the cache delay has not expired
     */
    public boolean isCacheStillAvailable() {
        return System.currentTimeMillis() < maxTimeBeforeClearingCache;
    }

    /**
     * Returns true at once when type is already known. Otherwise it scans the access technologies
     * in order and takes the type of the first one whose URL contains placeId as a substring; for
     * example, placeId "abc" matches a URL ending in "/abc". It returns false and leaves type null
     * when access or placeId is null or when no URL matches.
     */
    public boolean identifyTechnologyType() {
        if (type != null) {
            return true;
        }
        if (access != null && placeId != null) {
            for (Technology technology : access.getTechnologies()) {
                if (technology.getUrl().contains(placeId)) {
                    this.type = technology.getType();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Beacons get an id that BleUtils builds from uuid, major and minor, geofence zones use their
     * hash, and every other type uses its URL. placeId is left unchanged when no current
     * technology is found.
     */
    public void generatePlaceId() {
        Technology technology = getCurrentTechnology();
        if (technology != null) {
            switch (technology.getType()) {
                case BEACON:
                    BeaconTech beaconTech = technology.getBeacon();
                    placeId = BleUtils.generateBeaconId(beaconTech.getUuid(), beaconTech.getMajor(), beaconTech.getMinor());
                    break;

                case GEOFENCE_ZONE:
                    placeId = technology.getHash();
                    break;

                default:
                    placeId = technology.getUrl();
                    break;
            }
        }
    }

    @Override
    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public void updatePlace(Place place) {
        // The place's own id replaces placeId, so getPlaceId, equals and hashCode follow the
        // latest detected place.
        this.placeId = place.getId();
        this.place = place;
        // A place that is neither a Beacon nor a PlaceLocation keeps the previous proximity.
        if (place instanceof Beacon) {
            proximity = PlaceProximity.estimateProximity(((Beacon) place).getDistance());
        }
        if (place instanceof PlaceLocation) {
            PlaceLocation placeLocation = ((PlaceLocation) place);
            // Distances above 30.0 are forced to FAR without consulting estimateProximity; for
            // example, 45.0 gives FAR, while 10.0 goes through estimateProximity.
            proximity = placeLocation.getDistance() > 30.0F ? PlaceProximity.PLACE_PROXIMITY.FAR : PlaceProximity.estimateProximity(placeLocation.getDistance());
        }
    }

    public PlaceProximity.PLACE_PROXIMITY getProximity() {
        return proximity;
    }

    /**
     * Resolved once from type and then cached. While type is null, findTechnology looks for a
     * technology whose own type is null, and a null result is retried on the next call.
     */
    public Technology getCurrentTechnology() {
        if (currentTechnology == null) {
            currentTechnology = findTechnology(type);
        }
        return currentTechnology;
    }

    /**
     * Reads the cached currentTechnology directly, so getCurrentTechnology must have resolved it
     * before this is called.
     */
    public int getRadius() {
        return currentTechnology.getRadius();
    }

    /**
     * Returns the first technology of access whose type matches by identity, or null when access
     * is null or nothing matches.
     */
    public Technology findTechnology(Technology.TYPE type) {
        if (access == null) {
            return null;
        }

        for (Technology technology : access.getTechnologies()) {
            if (technology.getType() == type) {
                return technology;

            }

        }
        return null;
    }

    public String findRedirectUrl(Technology.TYPE type) {
        Technology technology = findTechnology(type);
        if (technology == null) {
            return null;
        } else {
            return technology.getUrl();
        }
    }

    /**
     * Infers the type when it is unknown, then returns the URL of the first technology of that
     * type; null when the type cannot be inferred or no technology has it.
     */
    public String getRedirectUrl() {
        if (type == null && !identifyTechnologyType()) {
            return null;
        }
        return findRedirectUrl(type);
    }

    public Place getPlace() {
        return place;
    }

    // Notification Section
    public boolean hasNotificationContent() {
        // Only title and description are considered; thumbnail and image alone do not count as
        // notification content.
        return !isNotificationTitleEmpty() || !isNotificationDescriptionEmpty();
    }

    /**
     * Looks at the BEACON_ALERT category, so it is independent of the notification fields.
     */
    public boolean hasInAppActionContent() {
        return !isInAppActionTitleEmpty() || !isInAppActionDescriptionEmpty();
    }

    public String getNotificationTitle() {
        return getValue(CATEGORY.BEACON_NOTIFICATION, FIELD.TITLE);
    }

    public boolean isNotificationTitleEmpty() {
        return isEmpty(CATEGORY.BEACON_NOTIFICATION, FIELD.TITLE);
    }

    public String getNotificationDescription() {
        return getValue(CATEGORY.BEACON_NOTIFICATION, FIELD.DESCRIPTION);
    }

    public boolean isNotificationDescriptionEmpty() {
        return isEmpty(CATEGORY.BEACON_NOTIFICATION, FIELD.DESCRIPTION);
    }

    public String getNotificationThumbnail() {
        return getMultimediaFile(CATEGORY.BEACON_NOTIFICATION, FIELD.THUMBNAIL);
    }

    /**
     * Tested with TextUtils.isEmpty on the resolved multimedia file rather than poi.isEmpty, so
     * both null and zero-length values count as empty.
     */
    public boolean isNotificationThumbnailEmpty() {
        return TextUtils.isEmpty(getNotificationThumbnail());
    }

    public String getNotificationImage() {
        return getMultimediaFile(CATEGORY.BEACON_NOTIFICATION, FIELD.IMAGE);
    }

    public boolean isNotificationImageEmpty() {
        return TextUtils.isEmpty(getNotificationImage());
    }

    // In-app Action Section

    public String getAction() {
        return getValue(CATEGORY.BEACON_ALERT, FIELD.ACTION);
    }

    public String getInAppActionTitle() {
        return getValue(CATEGORY.BEACON_ALERT, FIELD.TITLE);
    }

    public boolean isInAppActionTitleEmpty() {
        return isEmpty(CATEGORY.BEACON_ALERT, FIELD.TITLE);
    }

    public String getInAppActionDescription() {
        return getValue(CATEGORY.BEACON_ALERT, FIELD.DESCRIPTION);
    }

    public boolean isInAppActionDescriptionEmpty() {
        return isEmpty(CATEGORY.BEACON_ALERT, FIELD.DESCRIPTION);
    }

    /**
     * A missing or zero-length range gives UNKNOWN. Otherwise the text is upper-cased with the
     * English locale, so the device language cannot change the casing, and it is matched by name;
     * for example, "far" becomes FAR. A value that names no constant makes valueOf throw
     * IllegalArgumentException.
     */
    public PlaceProximity.PLACE_PROXIMITY getAlertActionProximity() {
        String range = getValue(CATEGORY.BEACON_ALERT, FIELD.RANGE);
        if (TextUtils.isEmpty(range)) {
            return PlaceProximity.PLACE_PROXIMITY.UNKNOWN;
        } else {
            return PlaceProximity.PLACE_PROXIMITY.valueOf(range.toUpperCase(Locale.ENGLISH));
        }
    }

    public String getInAppActionThumbnail() {
        return getMultimediaFile(CATEGORY.BEACON_ALERT, FIELD.THUMBNAIL);
    }

    public boolean isInAppActionThumbnailEmpty() {
        return TextUtils.isEmpty(getInAppActionThumbnail());
    }

    public String getUri() {
        return getValue(CATEGORY.BEACON_URI, FIELD.URI);
    }

    public String getTag() {
        return getValue(CATEGORY.TAG, FIELD.TAG);
    }

    /**
     * Both flags are read from the notification category and are false when no poi is loaded.
     */
    public boolean isPersistent() {
        return getBoolean(CATEGORY.BEACON_NOTIFICATION, FIELD.IS_PERSISTENT);
    }

    public boolean isOnExit() {
        return getBoolean(CATEGORY.BEACON_NOTIFICATION, FIELD.ON_EXIT);
    }

    public double dwellTime() {
        return getDouble(CATEGORY.BEACON_NOTIFICATION, FIELD.DWELL_TIME);
    }

    /**
     * Returns an empty string instead of null, so callers can work with the result without a null
     * check; getCustomCondition behaves the same way.
     */
    public String getDefaultInAppActionCondition() {
        String value = getValue(CATEGORY.BEACON_ALERT, FIELD.DEFAULT_STRATEGY);
        return value == null ? "" : value;

    }

    public String getCustomCondition() {
        String value = getValue(CATEGORY.BEACON_ALERT, FIELD.CUSTOM_STRATEGY);
        return value == null ? "" : value;
    }

    /**
     * When this object has a placeId, equality is decided by the placeIds alone. Without one, the
     * access ids and the poi ids must both match, and if any of those parts is missing, only the
     * same instance is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HerowContent)) {
            return false;
        }

        HerowContent other = (HerowContent) o;

        if (placeId == null) {
            if (other.access != null && access != null
                    && access.getId() != null && other.poi != null
                    && poi != null && poi.getId() != null) {
                return access.getId().equals(other.access.getId())
                        && poi.getId().equals(other.poi.getId());

            } else {
                return this == other;
            }
        } else {
            return placeId.equals(other.placeId);
        }
    }

    /**
     * Follows the same three tiers as equals: the placeId hash, then 31 times the access id hash
     * plus the poi id hash, then the identity hash. For example, access id hash 2 and poi id hash
     * 5 give 31*2+5 = 67.
     */
    @Override
    public int hashCode() {
        if (placeId != null) {
            return placeId.hashCode();
        }
        if (access != null && access.getId() != null && poi != null && poi.getId() != null) {
            return 31 * access.getId().hashCode() + poi.getId().hashCode();
        }
        return System.identityHashCode(this);
    }

    /**
     * Retrieves the TextToSpeech value. If it is empty, it falls back to the Description,
     * and if there is no Description, to the Title.
     *
     * @return the text to speak for the in-app action
     */
    public String getInAppActionTextToSpeech() {
        if (!isInAppActionTextToSpeechEmpty()) {
            return getValue(CATEGORY.BEACON_ALERT, FIELD.TEXT_TO_SPEECH);
        } else if (!isInAppActionDescriptionEmpty()) {
            return getInAppActionDescription();
        } else {
            return getInAppActionTitle();
        }
    }

    public boolean isInAppActionTextToSpeechEmpty() {
        return isEmpty(CATEGORY.BEACON_ALERT, FIELD.TEXT_TO_SPEECH);
    }

    /**
     * Falls back in the same order as the in-app variant, but within the notification category:
     * text-to-speech, then description, then title, which can itself be null.
     */
    public String getNotificationTextToSpeech() {
        if (!isNotificationTextToSpeechEmpty()) {
            return getValue(CATEGORY.BEACON_NOTIFICATION, FIELD.TEXT_TO_SPEECH);
        } else if (!isNotificationDescriptionEmpty()) {
            return getNotificationDescription();
        } else {
            return getNotificationTitle();
        }
    }

    public boolean isNotificationTextToSpeechEmpty() {
        return isEmpty(CATEGORY.BEACON_NOTIFICATION, FIELD.TEXT_TO_SPEECH);
    }

    public boolean isRealtimeNeeded() {
        return isRealtimeNeeded;
    }

    public void setRealtimeNeeded(boolean realtimeNeeded) {
        isRealtimeNeeded = realtimeNeeded;
    }

    @Override
    public String toString() {
        // Returns only placeId, so the result is null when no id is set.
        return placeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; enums are written as
        // ordinals, with -1 for null.
        dest.writeByte(this.isRealtimeNeeded ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.access, flags);
        dest.writeParcelable(this.poi, flags);
        dest.writeParcelable(this.campaign, flags);
        dest.writeLong(this.maxTimeBeforeClearingCache);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.placeId);
        dest.writeInt(this.proximity != null ? this.proximity.ordinal() : -1);
        dest.writeParcelable(this.currentTechnology, flags);
        dest.writeParcelable(this.place, flags);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<HerowContent> CREATOR = new Creator<HerowContent>() {
        @Override
        public HerowContent createFromParcel(Parcel source) {
            return new HerowContent(source);
        }

        @Override
        public HerowContent[] newArray(int size) {
            return new HerowContent[size];
        }
    };

    /**
     * Category keys passed as the first argument to the poi lookups; notification fields sit under
     * BEACON_NOTIFICATION and in-app action fields under BEACON_ALERT.
     */
    public static class CATEGORY {
        public static final String NAME = "name";
        public static final String BEACON_ALERT = "beacon-alert";
        public static final String BEACON_URI = "beacon-uri";
        public static final String TAG = "place-context";
        public static final String BEACON_NOTIFICATION = "beacon-notification";
    }

    /**
     * Field keys passed as the second argument to the poi lookups, always paired with a CATEGORY
     * key.
     */
    public static class FIELD {
        public static final String ACTION = "action";
        public static final String RANGE = "range";
        public static final String NAME = "name";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String IS_PERSISTENT = "isPersistent";
        public static final String ON_EXIT = "onExit";
        public static final String DWELL_TIME = "dwellTime";
        public static final String IMAGE = "image";
        public static final String THUMBNAIL = "thumbnail";
        public static final String URI = "uri";
        public static final String TAG = "tag";
        public static final String DEFAULT_STRATEGY = "defaultStrategy";
        public static final String CUSTOM_STRATEGY = "customStrategy";
        public static final String TEXT_TO_SPEECH = "textToSpeech";
    }
}
