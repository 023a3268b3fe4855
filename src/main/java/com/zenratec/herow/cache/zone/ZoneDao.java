/*
 * Caches zones in a local SQLite table and reads them back, either by hash or by nearness to a
 * location. Writes go through insertZones or updateZones, which wrap the per-zone writes in one
 * transaction. Each write stores a geohash computed from the zone's coordinates and hands the
 * zone's row id to a ZoneCampaignDao, which keeps the zone's campaign ids in a second table. Reads
 * map cursor columns to Zone objects by the Columns positions, which must match the column order
 * of CREATE_TABLE_ZONE. createTable creates both tables, and the other calls need them to exist.
 */
package com.zenratec.herow.cache.zone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.Clock;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.helper.LocationHelper;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.cache.CacheDbManager;
import com.zenratec.herow.cache.DatabaseCreator;
import com.zenratec.herow.cache.helper.GeoHashHelper;
import com.zenratec.herow.cache.model.Zone;
import com.zenratec.herow.cache.model.ZoneAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneDao implements DatabaseCreator {

    /**
     * Passed to LocationHelper together with each of eight angles to get the points whose geohash
     * prefixes widen the nearby search around the user.
     */
    private static final int DISTANCE_BETWEEN_LOCATIONS_IN_METERS = 20000;

    private static final String TAG = ZoneDao.class.getSimpleName();

    private static final String TABLE_NAME = "zone";

    /**
     * Column positions in a SELECT * row of this table. _ID from BaseColumns takes position 0, so
     * HASH is at 1 and the last column is at 11. Reordering these entries or the CREATE statement
     * breaks every cursor read that goes by index.
     */
    private enum Columns implements BaseColumns {

        HASH(1, "hash"),
        TYPE(2, "type"),
        LAT(3, "lat"),
        LNG(4, "lng"),
        GEOHASH(5, "geohash"),
        RADIUS(6, "radius"),
        LIVE_EVENT(7, "live_event"),
        ACCESS_ID(8, "access_id"),
        ACCESS_NAME(9, "access_name"),
        ACCESS_ADDRESS(10, "access_address"),
        LAST_MODIFICATION(11, "last_modification");

        public final int index;
        public final String name;

        Columns(int index, String name) {
            this.index = index;
            this.name = name;
        }

        /**
         * Yields the SQL column name, so a constant can be appended or concatenated straight into
         * query text, as buildRequest and getZoneId do.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * The column order here must match the Columns indexes. No column is declared unique, so
     * several rows may share a hash.
     */
    private static final String CREATE_TABLE_ZONE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY,"
            + Columns.HASH.name + " TEXT, "
            + Columns.TYPE.name + " TEXT, "
            + Columns.LAT.name + " REAL, "
            + Columns.LNG.name + " REAL, "
            + Columns.GEOHASH.name + " TEXT, "
            + Columns.RADIUS.name + " INTEGER, "
            + Columns.LIVE_EVENT.name + " INTEGER, "
            + Columns.ACCESS_ID.name + " TEXT, "
            + Columns.ACCESS_NAME.name + " TEXT, "
            + Columns.ACCESS_ADDRESS.name + " TEXT, "
            + Columns.LAST_MODIFICATION.name + " INTEGER);";

    private final CacheDbManager cacheDbManager;
    /**
     * Created by this DAO and handed the same database on each call, so campaign rows are written
     * alongside the zone rows they belong to.
     */
    private final ZoneCampaignDao zoneCampaignDao;

    public ZoneDao(CacheDbManager cacheDbManager) {
        this.cacheDbManager = cacheDbManager;
        zoneCampaignDao = new ZoneCampaignDao();
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d(TAG, "Create table zone");
        // The zone table is created first, then the campaign table.
        db.execSQL(CREATE_TABLE_ZONE);
        zoneCampaignDao.createTable(db);
    }

    /**
     * All zones are written in one transaction and commit together. Each call adds new rows even
     * when a zone with the same hash is already stored, since nothing in the schema prevents
     * duplicates.
     */
    public void insertZones(List<Zone> zones) {
        SQLiteDatabase cacheDb = cacheDbManager.getWritableDb();
        cacheDb.beginTransaction();
        for (Zone zone : zones) {
           insertZone(zone);
        }
        cacheDb.setTransactionSuccessful();
        cacheDb.endTransaction();
    }

    private void insertZone(Zone zone) {
        ContentValues values = new ContentValues();
        values.put(Columns.HASH.name, zone.getHash());
        values.put(Columns.TYPE.name, zone.getType());
        values.put(Columns.LAT.name, zone.getLat());
        values.put(Columns.LNG.name, zone.getLng());
        // The geohash is derived from the coordinates rather than read from the zone, so it
        // matches the stored lat and lng; loadNearbyPlaces searches on its prefix.
        values.put(Columns.GEOHASH.name, GeoHashHelper.encodeBase32(zone.getLat(), zone.getLng()));
        values.put(Columns.RADIUS.name, zone.getRadius());
        values.put(Columns.LIVE_EVENT.name, zone.isLiveEvent());
        values.put(Columns.ACCESS_ID.name, zone.getAccess().getId());
        values.put(Columns.ACCESS_NAME.name, zone.getAccess().getName());
        values.put(Columns.ACCESS_ADDRESS.name, zone.getAccess().getAddress());
        // Records the time of the write, not any date carried by the zone.
        values.put(Columns.LAST_MODIFICATION.name, Clock.getCurrentTime());
        SQLiteDatabase cacheDb = cacheDbManager.getWritableDb();
        // insert returns the new _id, or -1 on failure; the campaign links are keyed by that id.
        long id = cacheDb.insert(TABLE_NAME, null, values);
        zoneCampaignDao.insertZoneCampaign(cacheDb, id, zone);
    }

    public List<Zone> getZones() {
        List<Zone> zones = new ArrayList<>();
        SQLiteDatabase db = cacheDbManager.getReadableDb();
        // Ordering by _id returns zones in the order they were inserted.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + BaseColumns._ID + " ASC", null);
        while (cursor.moveToNext()) {
            boolean isLiveEvent = false;
            // Column 0 is _ID, which keys the campaign id lookup; that lookup runs one extra query
            // per zone row.
            long id = cursor.getLong(0);
            zones.add(new Zone(
                    cursor.getString(Columns.HASH.index),
                    cursor.getString(Columns.TYPE.index),
                    cursor.getDouble(Columns.LAT.index),
                    cursor.getDouble(Columns.LNG.index),
                    cursor.getInt(Columns.RADIUS.index),
                    isLiveEvent = cursor.getInt(Columns.LIVE_EVENT.index) > 0 || isLiveEvent,
                    zoneCampaignDao.getCampaignsIds(db, id),
                    new ZoneAccess(
                            cursor.getString(Columns.ACCESS_ID.index),
                            cursor.getString(Columns.ACCESS_NAME.index),
                            cursor.getString(Columns.ACCESS_ADDRESS.index))));
        }
        cursor.close();
        return zones;
    }

    /**
     * Finds the zones whose hash equals a place id. The query joins the campaign table, so a zone
     * with N campaigns comes back as N rows, and buildZones folds them into one Zone per hash.
     * Zones with no campaign row are not returned. The result is the map's values, so the SQL
     * ordering is not kept.
     */
    public final Collection<Zone> loadPlaces(List<Place> placeDtoList) {
        SQLiteDatabase cacheDb = cacheDbManager.getReadableDb();
        Map<String, Zone> zonesMap = new HashMap<>();
        StringBuilder sqlRequest = buildRequest(placeDtoList);
        Cursor cursor = cacheDb.rawQuery(sqlRequest.toString(), null);
        while (cursor.moveToNext()) {
            buildZones(zonesMap, cursor);
        }
        cursor.close();
        return zonesMap.values();
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSqlLiteral(Object value) {
        // A null id becomes the text null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds one hash comparison per place. For ids a and b the text is SELECT * FROM zone z INNER
     * JOIN <campaign table> zc ON zc.<zone id column> = z._id WHERE hash = 'a' OR hash = 'b' ORDER
     * BY _id ASC; The list must hold at least one place, because with none get(-1) throws.
     */
    private StringBuilder buildRequest(List<Place> placeDtoList) {
        StringBuilder stringBuilder = new StringBuilder("SELECT * FROM "
                + TABLE_NAME + " z INNER JOIN " + ZoneCampaignDao.getTableName());
        stringBuilder.append(" zc ON zc.");
        stringBuilder.append(ZoneCampaignDao.getZoneIdName());
        stringBuilder.append(" = z.");
        stringBuilder.append(BaseColumns._ID);
        stringBuilder.append(" WHERE ");
        stringBuilder.append(Columns.HASH);
        stringBuilder.append(" = ");
        // Every id except the last is followed by OR hash = . The last id is appended after the
        // loop, so a single place gives one comparison.
        for (int i = 0; i < placeDtoList.size() - 1; i++) {
            stringBuilder.append("'");
            stringBuilder.append(escapeSqlLiteral(placeDtoList.get(i).getId()));
            stringBuilder.append("' OR ");
            stringBuilder.append(Columns.HASH);
            stringBuilder.append(" = ");
        }
        stringBuilder.append("'").append(escapeSqlLiteral(placeDtoList.get(placeDtoList.size() - 1).getId()));
        stringBuilder.append("' ORDER BY ").append(BaseColumns._ID).append(" ASC;");
        return stringBuilder;
    }

    private void buildZones(Map<String, Zone> zonesMap, Cursor cursor) {
        String placeHash = cursor.getString(Columns.HASH.index);
        // SELECT * over the join puts the 12 zone columns (_ID plus the 11 in Columns) at
        // positions 0 to 11. The campaign table's columns therefore start at 12, which is
        // values().length + 1, and its campaign id index is shifted by that amount.
        String campaignId = cursor.getString(Columns.values().length + ZoneCampaignDao.getCampaignIdIndex() + 1);
        // After the first row for a hash, later rows only add their campaign id to the Zone
        // already in the map.
        if (zonesMap.containsKey(placeHash)) {
            Zone zone = zonesMap.get(placeHash);
            if (zone != null) {
                zone.addCampaignId(campaignId);
                zonesMap.put(placeHash, zone);
            }
        } else {
            Zone zone = new Zone(
                    placeHash,
                    cursor.getString(Columns.TYPE.index),
                    cursor.getDouble(Columns.LAT.index),
                    cursor.getDouble(Columns.LNG.index),
                    cursor.getInt(Columns.RADIUS.index),
                    cursor.getInt(Columns.LIVE_EVENT.index) > 0,
                    new ArrayList<String>(),
                    new ZoneAccess(
                            cursor.getString(Columns.ACCESS_ID.index),
                            cursor.getString(Columns.ACCESS_NAME.index),
                            cursor.getString(Columns.ACCESS_ADDRESS.index)));
            // The first row's campaign id is added here too, since the new Zone starts with an
            // empty list.
            zone.addCampaignId(campaignId);
            zonesMap.put(placeHash, zone);
        }
    }

    public void cleanTable() {
        SQLiteDatabase db = cacheDbManager.getWritableDb();
        // A null where clause deletes every zone row. The campaign table is not touched here.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * These public names let other DAOs refer to this table and its hash and id columns in their
     * own SQL.
     */
    public static String getColumnPlaceHash() {
        return Columns.HASH.name;
    }

    public static String getColumnPlaceId() {
        return BaseColumns._ID;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Loads the zones whose geohash prefix matches the user location or one of its neighbours.
     *
     * @param fetchInfo {@link FetchInfo} object which contains the location of the user
     * @return list of {@link Zone} object entity
     */
    public List<Zone> loadNearbyPlaces(FetchInfo fetchInfo) {
        SQLiteDatabase db = cacheDbManager.getReadableDb();
        List<Zone> zones = new ArrayList<>();
        // One query on the geohash column; each matching zone then costs one more query for its
        // campaign ids.
        Cursor cursor = db.rawQuery(buildGeoHashQuery(fetchInfo), null);
        while (cursor.moveToNext()) {
            boolean isLiveEvent = false;
            // Column 0 is _ID, used to fetch this zone's campaign ids.
            long id = cursor.getLong(0);
            zones.add(new Zone(
                    cursor.getString(Columns.HASH.index),
                    cursor.getString(Columns.TYPE.index),
                    cursor.getDouble(Columns.LAT.index),
                    cursor.getDouble(Columns.LNG.index),
                    cursor.getInt(Columns.RADIUS.index),
                    isLiveEvent = cursor.getInt(Columns.LIVE_EVENT.index) > 0 || isLiveEvent,
                    zoneCampaignDao.getCampaignsIds(db, id),
                    new ZoneAccess(
                            cursor.getString(Columns.ACCESS_ID.index),
                            cursor.getString(Columns.ACCESS_NAME.index),
                            cursor.getString(Columns.ACCESS_ADDRESS.index))));
        }
        cursor.close();
        return zones;
    }

    /**
     * Produces eight points from the user's position, one for each angle in steps of 45 degrees,
     * each passed with the distance constant. A fresh GeographicLocation is built for every call.
     */
    private List<GeographicLocation> getUserLocationNeighbours(GeographicLocation userLocation) {
        List<GeographicLocation> locations = new ArrayList<>();
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, 0.0));
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, 45.0));
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, 90.0));
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, 135.0));
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, 180.0));
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, -45.0));
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, -90.0));
        locations.add(LocationHelper.computeLocationForGivenDegree(getLocation("user", userLocation.latitude(), userLocation.longitude()), DISTANCE_BETWEEN_LOCATIONS_IN_METERS, -135.0));
        return locations;
    }

    private GeographicLocation getLocation(String locationName, double latitude, double longitude) {
        return new GeographicLocation(locationName, latitude, longitude);
    }

    /**
     * Matches zones on 4-character geohash prefixes: one for each of the eight neighbour points
     * and, last, one for the user's own position. That gives nine clauses such as geohash LIKE
     * 'abcd%' joined by OR. A repeated prefix only repeats a clause. Each encoded string needs at
     * least four characters, or substring throws.
     */
    private String buildGeoHashQuery(FetchInfo fetchInfo) {
        StringBuilder queryStringBuilder = new StringBuilder("SELECT * FROM " + TABLE_NAME + " WHERE " + Columns.GEOHASH.name + " LIKE ");
        // The user's own position is used for the final clause after the loop.
        GeographicLocation userLocation = fetchInfo.getLocation();
        for (GeographicLocation geographicLocation : getUserLocationNeighbours(fetchInfo.getLocation())) {
            String geoShortPlace = GeoHashHelper.encodeBase32(geographicLocation.latitude(), geographicLocation.longitude());
            queryStringBuilder.append("'")
                    .append(geoShortPlace.substring(0, 4))
                    .append("%' OR ")
                    .append(Columns.GEOHASH.name)
                    .append(" LIKE ");
        }
        String geoUserLocation = GeoHashHelper.encodeBase32(userLocation.latitude(), userLocation.longitude());
        return queryStringBuilder
                .append("'")
                .append(geoUserLocation.substring(0, 4))
                .append("%'")
                .append(";")
                .toString();
    }

    /**
     * All updates run in one transaction and commit together.
     */
    public void updateZones(List<Zone> zones) {
        SQLiteDatabase cacheDb = cacheDbManager.getWritableDb();
        cacheDb.beginTransaction();
        for (Zone zone : zones) {
            updateZone(zone);
        }
        cacheDb.setTransactionSuccessful();
        cacheDb.endTransaction();
    }

    private void updateZone(Zone zone) {
        ContentValues values = new ContentValues();
        values.put(Columns.HASH.name, zone.getHash());
        values.put(Columns.TYPE.name, zone.getType());
        values.put(Columns.LAT.name, zone.getLat());
        values.put(Columns.LNG.name, zone.getLng());
        values.put(Columns.GEOHASH.name, GeoHashHelper.encodeBase32(zone.getLat(), zone.getLng()));
        values.put(Columns.LIVE_EVENT.name, zone.isLiveEvent());
        values.put(Columns.RADIUS.name, zone.getRadius());
        values.put(Columns.ACCESS_ID.name, zone.getAccess().getId());
        values.put(Columns.ACCESS_NAME.name, zone.getAccess().getName());
        values.put(Columns.ACCESS_ADDRESS.name, zone.getAccess().getAddress());
        values.put(Columns.LAST_MODIFICATION.name, Clock.getCurrentTime());
        SQLiteDatabase cacheDb = cacheDbManager.getWritableDb();
        // Rows are matched by hash, so every row sharing the hash is overwritten. A zone with no
        // stored row is not inserted.
        cacheDb.update(TABLE_NAME, values, Columns.HASH.name + "=?", new String[]{zone.getHash()});
        // update returns only a count, so the row id is looked up again by hash to update the
        // campaign links.
        zoneCampaignDao.updateZoneCampaign(cacheDb, getZoneId(zone), zone);
    }

    /**
     * Returns -1 when no row has the hash. When several rows do, the loop keeps the id of the last
     * row the cursor yields.
     */
    private long getZoneId(Zone zone) {
        SQLiteDatabase cacheDb = cacheDbManager.getReadableDb();
        Cursor cursor = cacheDb.rawQuery("SELECT " + BaseColumns._ID + " FROM " + TABLE_NAME + " WHERE " + Columns.HASH + "=?",
                new String[]{zone.getHash()});
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Delegates to the campaign DAO and returns its list of campaign ids.
     */
    public List<String> getZoneCampaignIds() {
        SQLiteDatabase cacheDb = cacheDbManager.getReadableDb();
        return zoneCampaignDao.getCampaigns(cacheDb);
    }
}
