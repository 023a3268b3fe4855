/*
 * Map of string keys to values that forms the payload of one analytics log, with the key names
 * kept as constants. enrich adds device, app, clock, network and battery details and optionally
 * the phone and Herow ids. enrichWithNearbyPlaces adds a list of per-place maps built by
 * HerowLogUtils. SUB_TYPE lists the event kinds, each tagged with a deletable flag and the OPTIN
 * values attached to it.
 */
package com.zenratec.herow.analytics.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenratec.connectplace.beacondetection.parser.Beacon;
import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceBeacon;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.common.utils.battery.BatteryUtils;
import com.zenratec.connectplace.common.utils.network.CheckConnectivity;
import com.zenratec.connectplace.geodetection.model.locations.GeographicPlaceLocation;
import com.zenratec.herow.analytics.DeviceUtils;
import com.zenratec.herow.optin.OPTIN;
import com.zenratec.herow.timefix.ServerTimeProvider;
import com.zenratec.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HerowLogData extends HashMap<String, Object> {

	public static final String URL = "url";

	public static final String PAGE_NAME = "page_name";

	public static final String SITE_NAME = "site_name";

	public static final String UA = "ua";

	public static final String TIME_IN_DB = "time_in_db";

	public static final String DATE = "date";

	public static final String IP = "ip";

	public static final String CAMPAIGN = "campaign";

	public static final String NEARBY_PLACES = "nearby_places";

	public static final String FROM = "from";

	public static final String SUBTYPE = "subtype";

	public static final String REDIRECT_TYPE_KEY = "redirect_type";

	public static final String PHONE_ID = "phone_id";

	public static final String HEROW_ID = "herow_id";

	public static final String LIB_VERSION = "lib_version";

	public static final String PHONE_DATE = "phone_date";

	public static final String APP_STATE = "app_state";

	public static final String APPLICATION_NAME = "application_name";

	public static final String APPLICATION_PACKAGE = "application_package";

	public static final String APPLICATION_VERSION = "application_version";

	public static final String APPLICATION_CODE = "application_code";

	public static final String NETWORK_STATUS = "network_status";

	public static final String FEED_STATUS = "feed_status";

	public static final String BATTERY_LEVEL = "battery_level";

	public static final String CHARGING_STATUS = "charging_status";

	private static final String TAG = HerowLogData.class.getSimpleName();

	public static final String AIRPLANE_STATUS = "airplane_status";

	public static enum REDIRECT_TYPE {
		ALERT, NOTIFICATION, DIRECT
	}

	/**
	 * Constants built with no arguments get isDeletable true and an empty optins array. A leading
	 * false picks the two-argument constructor, as LOCATION_STATUS does, while BLE_STATUS passes
	 * only OPTIN values and stays deletable.
	 */
	public static enum SUB_TYPE {

		// lifecycle
		LOAD_CONTENT,
		// cycle
		SCAN_FAIL,
		NETWORK_ERROR,
		FOREGROUND_UPDATE,
		FOREGROUND_TIMEOUT,
		FUSE_STATUS,

		BLE_STATUS(OPTIN.STATUS, OPTIN.USER_DATA),
		BUCKET_STATUS(OPTIN.STATUS, OPTIN.USER_DATA),
		LOCATION_STATUS(false, OPTIN.STATUS, OPTIN.USER_DATA),
		NFC_STATUS(OPTIN.STATUS, OPTIN.USER_DATA),
		NOTIFICATION_STATUS(false, OPTIN.STATUS, OPTIN.USER_DATA),
		POWER_SAVER_STATUS(OPTIN.STATUS, OPTIN.USER_DATA),
		WIFI_STATUS(OPTIN.STATUS, OPTIN.USER_DATA),

		// herowLocationEvent
		BEACON_ENTER_REGION,
		BEACON_EXIT_REGION,
		BEACONS_AROUND(false),

		// triggerTimeFilter
		ENTER_NOTIFICATION_FILTER,

		BEACON_NOTIFICATION(false),
		GEOFENCE_ZONE_NOTIFICATION(false),

		PUSH_NOTIFICATION(false),

		// triggerUserNotifier

		BEACON_ALERT(false),
		GEOFENCE_ZONE_ALERT(false),

		IN_APP_ACTION(false),

		// triggerRedirectUser
		REDIRECT(false),

		// context
		CONTEXT(OPTIN.USER_DATA),

		MOTION_ANALYSIS(OPTIN.USER_DATA);

		private final boolean isDeletable;
		private final OPTIN[] optins;

		private SUB_TYPE(boolean isDeletable, OPTIN... optins) {
			this.isDeletable = isDeletable;
			this.optins = optins;
		}

		private SUB_TYPE(OPTIN... optins) {
			this(true, optins);
		}

		/**
		 * Walks values() in declaration order, so the returned list keeps enum order and leaves
		 * out every constant that passed false, such as REDIRECT or PUSH_NOTIFICATION.
		 */
		public static List<HerowLogData.SUB_TYPE> deletableValues() {
			final List<SUB_TYPE> list = new ArrayList<>();
			for (SUB_TYPE subType : values()) {
				if (subType.isDeletable) {
					list.add(subType);
				}
			}
			return list;
		}

		public OPTIN[] getOptins(){
			return this.optins;
		}
	}

	public void enrich(final Context context, final ServerTimeProvider serverTimeProvider, final String heroId, boolean generatePhoneId,
			String appState) {
		put(UA, System.getProperty("http.agent"));
		put(LIB_VERSION, "6.0.3");
		// DATE comes from the server-time provider and PHONE_DATE from the device clock, so both
		// times travel with the log and may differ.
		put(DATE, serverTimeProvider.currentTimeMillis());
		put(PHONE_DATE, System.currentTimeMillis());
		enrichWithPackageInfo(context);
		enrichWithNetworkStatus();
		// PHONE_ID is added only when generatePhoneId is true and HEROW_ID only for a non-empty
		// id, so either key may be missing; APP_STATE is always put, even when appState is null.
		if (generatePhoneId)
			put(PHONE_ID, Utils.getDeviceId(context));

		// Assign HerowID
		if (!TextUtils.isEmpty(heroId))
			put(HerowLogData.HEROW_ID, heroId);

		// Add appState
		put(APP_STATE, appState);

		put(TIME_IN_DB, -1L);

		// check battery level
		put(BATTERY_LEVEL, BatteryUtils.getCurrentLevel(context));

		// check if phone is charging
		put(CHARGING_STATUS, BatteryUtils.getChargingStatus(context));

		//check if airplaneMode is on
		put(AIRPLANE_STATUS, DeviceUtils.isAirplaneModeOn());
	}

	/**
	 * Any exception while reading package data is logged and swallowed, so enrich still goes on to
	 * the network and battery details; keys put before the failure stay in the map.
	 */
	private void enrichWithPackageInfo(final Context context) {
		try {
			final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			put(APPLICATION_NAME, context.getString(packageInfo.applicationInfo.labelRes));
			put(APPLICATION_PACKAGE, context.getPackageName());
			put(APPLICATION_VERSION, packageInfo.versionName);
			// From API 28 the long version code is stored and before it the int versionCode, so
			// the boxed value is a Long or an Integer depending on the device.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) put(APPLICATION_CODE, packageInfo.getLongVersionCode());
			else put(APPLICATION_CODE, packageInfo.versionCode);
		} catch (Exception e) {
			Logger.d(e, TAG, "Can't get the package information");
		}
	}

	private void enrichWithNetworkStatus() {
		// Stores the value() of the current connectivity type from the CheckConnectivity singleton
		// rather than the enum itself.
		put(NETWORK_STATUS, CheckConnectivity.getInstance().getConnectivityType().value());
	}

	/**
	 * A null list adds nothing, while an empty list stores an empty NEARBY_PLACES list.
	 */
	public void enrichWithNearbyPlaces(final List<Place> list) {
		if (list == null)
			return;

		final List<HashMap<String, Object>> itemList = new ArrayList<>(list.size());
		for (final Place item : list) {
			HashMap<String, Object> itemDetail = null;
			// The type checks are not exclusive: if a place matches more than one, the later
			// conversion overwrites itemDetail, and a place matching none is skipped.
			if (item instanceof PlaceBeacon) {
				itemDetail = HerowLogUtils.convertBeaconToLogBeaconAround((Beacon) item);
			}
			if (item instanceof PlaceLocation) {
				itemDetail = HerowLogUtils.convertToLocationLog((PlaceLocation) item);
			}
			if (item instanceof GeographicPlaceLocation) {
				itemDetail = HerowLogUtils.convertToLocationLog((GeographicPlaceLocation) item);
			}

			if (itemDetail != null)
				itemList.add(itemDetail);
		}
		put(HerowLogData.NEARBY_PLACES, itemList);
	}

}
