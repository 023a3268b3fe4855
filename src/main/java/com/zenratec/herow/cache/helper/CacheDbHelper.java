/*
 * Turns cached zones and campaigns into the SDK's model objects. buildHerowPlacesLocations makes
 * one geofence place per zone. buildHerowContent combines a zone and a campaign into a
 * HerowContent from four parts: an Access with one geofence technology and a redirect URL, a
 * FullPoi whose categories are nested maps built from the campaign's notification, triggers and
 * in-app action, a HerowCampaign with its cappings as strings, and the zone's place. Each category
 * map has name, order, visible and fields keys, with orders 1 to 4 for beacon-notification,
 * beacon-uri, beacon-alert and place-context; displayPoi prints these categories as JSON.
 */
package com.zenratec.herow.cache.helper;

import android.location.Location;

import com.zenratec.connectplace.common.content.PlaceProximity;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.cache.model.CampaignInAppAction;
import com.zenratec.herow.cache.model.CampaignNotification;
import com.zenratec.herow.cache.model.RawCampaign;
import com.zenratec.herow.cache.model.Zone;
import com.zenratec.herow.cache.model.ZoneAccess;
import com.zenratec.herow.model.Access;
import com.zenratec.herow.model.FullPoi;
import com.zenratec.herow.model.HerowCampaign;
import com.zenratec.herow.model.Poi;
import com.zenratec.herow.model.herow.HerowPlaceLocation;
import com.zenratec.herow.model.sdk.GeoFence;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.herow.model.sdk.Technology;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheDbHelper {

    /**
     * Provider name set on every Location and GeographicLocation built here.
     */
    public final static String PROVIDER = "herowProvider";

    /**
     * Makes one place per zone in list order, keyed by the zone hash and carrying its radius and
     * live-event flag; an empty list gives an empty result.
     */
    public static List<HerowPlaceLocation> buildHerowPlacesLocations(List<Zone> zones) {
        List<HerowPlaceLocation> places = new ArrayList<>();

        for (Zone zone : zones) {
            Location location = new Location(PROVIDER);
            location.setLatitude(zone.getLat());
            location.setLongitude(zone.getLng());
            places.add(
                    new HerowPlaceLocation(zone.getHash(),
                            new GeographicLocation(PROVIDER, location),
                            zone.getRadius(), zone.isLiveEvent()));
        }
        return places;
    }

    /**
     * Proximity is always FAR and the technology is always GEOFENCE_ZONE. The realtime flag is set
     * from the campaign after construction.
     */
    public static HerowContent buildHerowContent(Zone zone, RawCampaign campaign) {
        HerowContent result = new HerowContent(
                getAccess(zone, campaign),
                getFullPoi(campaign),
                getHerowCampaign(campaign),
                Technology.TYPE.GEOFENCE_ZONE,
                zone.getHash(),
                PlaceProximity.PLACE_PROXIMITY.FAR,
                getPlace(zone)
        );
        result.setRealtimeNeeded(campaign.isRealTimeContent());
        return result;
    }

    /**
     * zone.getAccess() is dereferenced, so every zone passed here must carry access data. The
     * access id, name and address come from it, and the coordinates come from the zone itself.
     */
    private static Access getAccess(Zone zone, RawCampaign campaign) {
        List<Technology> technologies = new ArrayList<>();
        technologies.add(new Technology(Technology.TYPE.GEOFENCE_ZONE, "", zone.getHash(), new GeoFence(zone.getRadius())));
        String redirectURL = determineRedirectURL(campaign);
        ZoneAccess zoneAccess = zone.getAccess();
        return new Access(zoneAccess.getId(), zoneAccess.getName(), redirectURL, zoneAccess.getAddress(), zone.getLat(), zone.getLng(), technologies);
    }

    /**
     * Returns an empty string, not null, when there is no notification or it has no URI, so Access
     * always receives a string.
     */
    private static String determineRedirectURL(RawCampaign campaign) {
        if (campaign.getNotification() != null && campaign.getNotification().getUri() != null) {
            return campaign.getNotification().getUri();
        }
        return "";
    }

    private static FullPoi getFullPoi(RawCampaign campaign) {
        FullPoi fullPoi = new FullPoi();
        Poi poi = new Poi();
        // A category is added only when its source exists. No notification means no
        // beacon-notification entry, beacon-uri needs a notification with a uri, and place-context
        // needs an in-app action with a non-null tag.
        if (campaign.getNotification() != null) {
            poi.put("beacon-notification", createNotification(campaign));
            if (campaign.getNotification().getUri() != null) {
                poi.put("beacon-uri", createURI(campaign));
            }
        }
        CampaignInAppAction inAppAction = campaign.getInAppAction();
        if (inAppAction != null) {
            poi.put("beacon-alert", createInAppAction(campaign));
            if (inAppAction.getTag() != null) {
                poi.put("place-context", createTag(campaign));
            }
        }
        // Categories are keyed by their own names. A campaign with neither a notification nor an
        // in-app action gets an empty POI.
        fullPoi.setNewCategories(poi);
        return fullPoi;
    }

    /**
     * Order 4. Its only caller passes campaigns whose in-app action and tag are non-null, so the
     * tag field is always present; the same tag also appears in the beacon-alert fields.
     */
    private static Map<String, Object> createTag(RawCampaign campaign) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("name", "place-context");
        tag.put("order", 4);
        tag.put("visible", true);
        Map<String, Object> fields = new HashMap<>();

        CampaignInAppAction inAppAction = campaign.getInAppAction();
        if (inAppAction != null) {
            fields.put("tag", createNewField("tag", inAppAction.getTag()));
        }

        tag.put("fields", fields);
        return tag;
    }

    /**
     * Order 1. Each trigger becomes a field map holding its name and value, stored under the
     * trigger's own key. campaign.getTriggers() must be non-null.
     */
    private static Map<String, Object> createNotification(RawCampaign campaign) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("name", "beacon-notification");
        notification.put("order", 1);
        notification.put("visible", true);
        Map<String, Object> map = new HashMap<>();
        // For dwellTime 1, onExit 0 and radius 5, the values become 1, false and 5. Any value
        // other than dwellTime is unboxed for the comparisons, so it must not be null.
        for (Map.Entry<String, Integer> entry : campaign.getTriggers().entrySet()) {
            String key = entry.getKey();
            Map<String, Object> mapTrigger = new HashMap<>();
            mapTrigger.put("name", key);
            // trigger values 0 and 1 are flags, except for the dwell time
            if (key.equals("dwellTime")) {
                mapTrigger.put("value", entry.getValue());
            } else if (entry.getValue() == 0) {
                mapTrigger.put("value", false);
            } else if (entry.getValue() == 1) {
                mapTrigger.put("value", true);
            } else {
                mapTrigger.put("value", entry.getValue());
            }
            map.put(key, mapTrigger);
        }
        // Reached only with a non-null notification. These fields are put after the triggers, so a
        // trigger named title, description, textToSpeech, image or thumbnail is replaced. The URI
        // is not a field here: it has its own beacon-uri category, and goes into Access as the
        // redirect URL.
        CampaignNotification campaignNotification = campaign.getNotification();
        map.put("title", createNewField("title", campaignNotification.getTitle()));
        map.put("description", createNewField("description", campaignNotification.getDescription()));
        map.put("textToSpeech", createNewField("textToSpeech", campaignNotification.getTextToSpeech()));
        map.put("image", createNewField("image", campaignNotification.getImage()));
        map.put("thumbnail", createNewField("thumbnail", campaignNotification.getThumbnail()));
        notification.put("fields", map);
        return notification;
    }

    /**
     * Order 2. Its only caller requires a non-null notification URI, and the category holds a
     * single string field named uri.
     */
    private static Map<String, Object> createURI(RawCampaign campaign) {
        Map<String, Object> uri = new HashMap<>();
        uri.put("name", "beacon-uri");
        uri.put("order", 2);
        uri.put("visible", true);
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> mapUri = new HashMap<>();
        mapUri.put("name", "uri");
        mapUri.put("type", "string");
        mapUri.put("value", campaign.getNotification().getUri());
        map.put("uri", mapUri);
        uri.put("fields", map);
        return uri;
    }

    /**
     * Order 3. Every in-app field is added, including a null tag, so beacon-alert always has the
     * same five field keys.
     */
    private static Map<String, Object> createInAppAction(RawCampaign campaign) {
        Map<String, Object> alert = new HashMap<>();
        alert.put("name", "beacon-alert");
        alert.put("order", 3);
        alert.put("visible", true);

        Map<String, Object> fields = new HashMap<>();

        CampaignInAppAction inAppAction = campaign.getInAppAction();
        fields.put("title", createNewField("title", inAppAction.getTitle()));
        fields.put("description", createNewField("description", inAppAction.getDescription()));
        fields.put("textToSpeech", createNewField("textToSpeech", inAppAction.getTextToSpeech()));
        fields.put("image", createNewField("image", inAppAction.getImage()));
        fields.put("tag", createNewField("tag", inAppAction.getTag()));
        alert.put("fields", fields);
        return alert;
    }

    /**
     * Values become text through string concatenation: 3 becomes "3", and a null value becomes
     * "null". getCappings() must be non-null.
     */
    private static HerowCampaign getHerowCampaign(RawCampaign campaign) {
        Map<String, Integer> cappings = campaign.getCappings();
        Map<String, String> herowCappings = new HashMap<>();
        for (Map.Entry<String, Integer> entry : cappings.entrySet()) {
            herowCappings.put(entry.getKey(), "" + entry.getValue());
        }
        return new HerowCampaign(campaign, herowCappings);
    }

    /**
     * Builds the same place as one entry of buildHerowPlacesLocations, for a single zone.
     */
    private static HerowPlaceLocation getPlace(Zone zone) {
        Location location = new Location(PROVIDER);
        location.setLatitude(zone.getLat());
        location.setLongitude(zone.getLng());
        return new HerowPlaceLocation(zone.getHash(),
                new GeographicLocation(PROVIDER, location),
                zone.getRadius(), zone.isLiveEvent());
    }

    /**
     * Every field built here has type string. A null value is kept as a null map entry rather than
     * left out.
     */
    private static Map<String, Object> createNewField(String name, String value) {
        Map<String, Object> field = new HashMap<>();
        field.put("name", name);
        field.put("value", value);
        field.put("type", "string");
        return field;
    }

    /**
     * Writes only the categories to standard output. serializeNulls keeps null field values in the
     * JSON, and disableHtmlEscaping leaves characters such as < and & unescaped.
     */
    public static void displayPoi(FullPoi fullPoi) {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .setPrettyPrinting()
                .create();
        System.out.println(gson.toJson(fullPoi.getNewCategories()));
    }
}
