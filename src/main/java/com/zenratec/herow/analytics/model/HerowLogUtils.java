/*
 * Holds the key names for per-beacon, per-place and content log entries, and static helpers that
 * turn a Beacon, a PlaceLocation, a GeographicPlaceLocation or a HerowContent into those key/value
 * pairs. The beacon and location converters return a fresh HashMap, or null for a null input.
 * getBeaconsAround and HerowLogData.enrichWithNearbyPlaces collect those results into lists, while
 * convertHerowContentToLog writes into a map the caller supplies.
 */
package com.zenratec.herow.analytics.model;

import android.location.Location;

import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.herow.model.Access;
import com.zenratec.herow.model.FullPoi;
import com.zenratec.herow.model.sdk.HerowContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class HerowLogUtils {

	/**
	 * URL has the same text as HerowLogData.URL, so both constants address the same map entry.
	 */
	public final static String URL = "url";
	public final static String POI_NAME = "poi_name";
	public final static String POI_ID = "poi_id";
	public final static String ACCESS_NAME = "access_name";
	public final static String ACCESS_ID = "access_id";
	public final static String CAMPAIGN_NAME = "campaign_name";
	public final static String CAMPAIGN_ID = "campaign_id";

	public final static String PUSH_ID = "push_id";
	public final static String TAG = "tag";
	public final static String TECHNO_TYPE = "techno_type";
	public final static String TECHNO_HASH = "techno_hash";

	// LOG BEACON AROUND
	public final static String DISTANCE = "distance";
	public final static String TX_POWER = "tx_power";
	public final static String RSSI = "rssi";
	public final static String MINOR = "minor";
	public final static String MAJOR = "major";
	public final static String UUID = "uuid";

	// lOG Location
	public final static String ISONEXIT = "is_exit_notification";
	public final static String ISPERSISTENT = "is_persistent_notification";
	/**
	 * RADIUS and DISTANCE are written by both location converters, and DISTANCE by the beacon
	 * converter too, so entries of mixed kinds share those keys.
	 */
	public final static String RADIUS = "radius";

	public final static String LATITUDE = "lat";
	public final static String LONGITUDE = "lng";
	public final static String PLACE_ID = "place_id";

	public static List<HashMap<String, Object>> getBeaconsAround(final Collection<Beacon> beacons) {
		// The list is sized to the input, but null beacons yield null from the converter and are
		// dropped, so the result can be shorter.
		final List<HashMap<String, Object>> beaconItemList = new ArrayList<>(beacons.size());
		HashMap<String, Object> beaconItemDetail;
		for (final Beacon beacon : beacons) {
			beaconItemDetail = convertBeaconToLogBeaconAround(beacon);
			if (beaconItemDetail != null)
				beaconItemList.add(beaconItemDetail);
		}
		return beaconItemList;
	}

	public static HashMap<String, Object> convertBeaconToLogBeaconAround(final Beacon beacon) {
		if (beacon != null) {
			final HashMap<String, Object> itemDetail = new HashMap<>();
			// Missing identifiers become empty strings, so the three id keys are present for every
			// non-null beacon; RSSI, tx power and distance are stored as the Beacon returns them.
			itemDetail.put(HerowLogUtils.UUID, beacon.getId1() == null ? "" : beacon.getId1().toString());
			itemDetail.put(HerowLogUtils.MAJOR, beacon.getId2() == null ? "" : beacon.getId2().toString());
			itemDetail.put(HerowLogUtils.MINOR, beacon.getId3() == null ? "" : beacon.getId3().toString());
			itemDetail.put(HerowLogUtils.RSSI, beacon.getRssi());
			itemDetail.put(HerowLogUtils.TX_POWER, beacon.getTxPower());
			itemDetail.put(HerowLogUtils.DISTANCE, beacon.getDistance());
			return itemDetail;
		}
		return null;
	}

	public static HashMap<String, Object> convertToLocationLog(final PlaceLocation placeLocation) {
		if (placeLocation != null) {
			final HashMap<String, Object> itemDetail = new HashMap<>();
			itemDetail.put(HerowLogUtils.PLACE_ID, placeLocation.getId());
			// Coordinates come from the Android Location held by the place; radius and distance
			// are read through getters.
			final Location loc = placeLocation.getLocation();
			itemDetail.put(HerowLogUtils.LATITUDE, loc.getLatitude());
			itemDetail.put(HerowLogUtils.LONGITUDE, loc.getLongitude());
			itemDetail.put(HerowLogUtils.RADIUS, placeLocation.getRadius());
			itemDetail.put(HerowLogUtils.DISTANCE, placeLocation.getDistance());
			return itemDetail;
		}
		return null;
	}

	public static HashMap<String, Object> convertToLocationLog(final GeographicPlaceLocation placeLocation) {
		if (placeLocation != null) {
			final HashMap<String, Object> itemDetail = new HashMap<>();
			itemDetail.put(HerowLogUtils.PLACE_ID, placeLocation.getId());
			// Uses the same keys as the PlaceLocation overload, but reads public fields and takes
			// the distance from distanceToLastLocation.
			final GeographicLocation loc = placeLocation.geographicLocation;
			itemDetail.put(HerowLogUtils.LATITUDE, loc.latitude());
			itemDetail.put(HerowLogUtils.LONGITUDE, loc.longitude());
			itemDetail.put(HerowLogUtils.RADIUS, placeLocation.radius);
			itemDetail.put(HerowLogUtils.DISTANCE, placeLocation.distanceToLastLocation());
			return itemDetail;
		}
		return null;
	}

	public static void convertHerowContentToLog(final HerowContent item, final HashMap<String, Object> data) {
		// Leaves the caller's map untouched when the content is null or reports no information.
		if (item == null || !item.hasInformation())
			return;

		final Access currentAccess = item.getAccess();
		final FullPoi currentPOI = item.getPoi();
		data.put(HerowLogUtils.ISONEXIT, item.isOnExit());
		data.put(HerowLogUtils.ISPERSISTENT, item.isPersistent());
		data.put(HerowLogUtils.ACCESS_NAME, currentAccess.getName());
		data.put(HerowLogUtils.ACCESS_ID, currentAccess.getId());
		data.put(HerowLogUtils.POI_ID, currentPOI.getId());
		data.put(HerowLogUtils.POI_NAME, currentPOI.getName());
		data.put(HerowLogUtils.URL, currentAccess.getRedirectUrl());
		data.put(HerowLogUtils.TAG, item.getTag());
		// Techno keys are written only when identifyTechnologyType returns true; the hash comes
		// from the technology matching getType.
		if (item.identifyTechnologyType()) {
			data.put(HerowLogUtils.TECHNO_HASH, item.findTechnology(item.getType()).getHash());
			data.put(HerowLogUtils.TECHNO_TYPE, item.getType());
		}
		// Campaign keys are added only when a campaign is present, so logs for content without one
		// lack both keys.
		if (item.getCampaign() != null) {
			data.put(HerowLogUtils.CAMPAIGN_ID, item.getCampaign().getId());
			data.put(HerowLogUtils.CAMPAIGN_NAME, item.getCampaign().getName());
		}
	}
}
