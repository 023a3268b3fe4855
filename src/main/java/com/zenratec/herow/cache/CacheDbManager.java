/*
 * SQLite helper for the Herow cache that owns three DAOs, for zones, campaigns and fetch info.
 * Each DAO creates its own table and reads or writes through this helper's connections.
 * saveCacheContent replaces the whole cache, and loadCacheContent joins cached zones with their
 * campaigns into HerowContent on a thread pool. loadNearbyPlaces and filteringZones keep only
 * zones that have a campaign interval due to notify, or that are live events. Most public methods
 * close the helper when they finish, so the next DAO call reopens the database through
 * getReadableDb or getWritableDb.
 */
package com.zenratec.herow.cache;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.utils.Logger;
import com.zenratec.connectplace.geodetection.model.FetchInfo;
import com.zenratec.herow.cache.campaign.CampaignDao;
import com.zenratec.herow.cache.helper.CacheDbHelper;
import com.zenratec.herow.cache.model.CacheContent;
import com.zenratec.herow.cache.model.CampaignInterval;
import com.zenratec.herow.cache.model.RawCampaign;
import com.zenratec.herow.cache.model.Zone;
import com.zenratec.herow.cache.zone.ZoneDao;
import com.zenratec.herow.model.sdk.HerowContent;
import com.zenratec.taskmanager.threadpool.ThreadPool;
import com.zenratec.util.cipher.CipherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CacheDbManager extends SQLiteOpenHelper {

    private static final String TAG = CacheDbManager.class.getSimpleName();

    private static final int DATABASE_VERSION = 1;

    /**
     * The file name is the toMd5 result of a fixed label plus ".db"; changing the label would
     * point the helper at a different file.
     */
    private static final String DB_NAME = CipherUtils.toMd5("herow-cache") + ".db";

    /**
     * Every DAO is also a DatabaseCreator; onCreate walks this list in insertion order, so tables
     * are created for zones, then campaigns, then fetch info.
     */
    private final List<DatabaseCreator> databaseCreatorList;

    // Daos
    private final ZoneDao zoneDao;
    private final CampaignDao campaignDao;
    private final FetchInfoDao fetchInfoDao;

    /**
     * DAOs are registered here, before any database is opened, because onCreate only uses the list
     * on the first open.
     */
    public CacheDbManager(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);

        this.databaseCreatorList = new ArrayList<>();

        this.zoneDao = new ZoneDao(this);
        this.databaseCreatorList.add(zoneDao);

        this.campaignDao = new CampaignDao(this);
        this.databaseCreatorList.add(campaignDao);

        this.fetchInfoDao = new FetchInfoDao(this);
        this.databaseCreatorList.add(fetchInfoDao);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Nothing to do now
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign key enforcement is set per connection in SQLite, so it is applied on every open,
        // and only when the connection is writable.
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DatabaseCreator sqlite : databaseCreatorList) {
            sqlite.createTable(db);
        }
    }

    public SQLiteDatabase getReadableDb() {
        return this.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return this.getWritableDatabase();
    }


    /**
     * Replaces rather than merges: all three tables are emptied before any insert. After this call
     * the cache holds only cacheContent's zones and campaigns and the one fetch info row from
     * fetchInfo.
     */
    public void saveCacheContent(final CacheContent cacheContent, final FetchInfo fetchInfo) {
        Logger.d(TAG, "saveCacheContent begin");

        final List<Zone> zones = cacheContent.getZones();
        final List<RawCampaign> campaigns = cacheContent.getCampaigns();

        // Cache is erased before insertion
        zoneDao.cleanTable();
        campaignDao.cleanTable();
        fetchInfoDao.cleanTable();

        zoneDao.insertZones(zones);
        campaignDao.insertCampaigns(campaigns);
        fetchInfoDao.insertFetchInfo(fetchInfo);

        // Closing releases the connection the DAOs opened; the next DAO call reopens it.
        close();
        Logger.d(TAG, "saveCacheContent end");
    }

    /**
     * Blocks the caller until a pool thread has built the list. Each zone from loadPlaces yields
     * one HerowContent per campaign that getCampaigns returns for its ids. For example, two zones
     * with three and one campaigns give four entries.
     */
    public List<HerowContent> loadCacheContent(final List<Place> places) {
        Logger.d(TAG, "loadCacheContent");
        final List<HerowContent> herowContents = new ArrayList<>();
        // A latch of one lets run() signal completion. herowContents is filled only on the pool
        // thread, and countDown before await returning makes those additions visible to the
        // caller.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // Reads on the thread pool and waits for the result
        ThreadPool.INSTANCE.enqueue(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run");
                List<Zone> zones = new ArrayList<>(zoneDao.loadPlaces(places));
                for (Zone zone : zones) {
                    final List<String> campaignsId = zone.getCampaignIds();
                    List<RawCampaign> rawCampaigns = campaignDao.getCampaigns(campaignsId);
                    for (RawCampaign rawCampaign : rawCampaigns) {
                        HerowContent herowContent = CacheDbHelper.buildHerowContent(zone, rawCampaign);
                        herowContents.add(herowContent);
                    }
                }
                close();
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            Logger.d(e.getCause(), TAG, e.getMessage());
            Thread.currentThread().interrupt();
            return new ArrayList<>();
        }

        Logger.d(TAG, "end, herowContents: " + herowContents.size());
        return herowContents;
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the helper when the object is finalized.
        close();
        super.finalize();
    }

    /**
     * Counts the rows in fetch_info; the result is true once any fetch has been stored.
     * synchronized serializes concurrent callers on this instance.
     */
    public synchronized boolean isThereAnyFetchInfo() {
        SQLiteDatabase db = getReadableDb();
        long numberOfElement = DatabaseUtils.queryNumEntries(db,
                FetchInfoDao.getTableName());
        boolean result = numberOfElement > 0;
        close();
        return result;
    }

    /**
     * ask the dao to load zones & create the filteredZones
     *
     * @param fetchInfo Detection for a fetch on the server
     * @return List of zone impacted by the herow campaign
     */
    public List<Zone> loadNearbyPlaces(FetchInfo fetchInfo) {
        final List<Zone> initialZones = new ArrayList<>(zoneDao.loadNearbyPlaces(fetchInfo));
        return filteringZones(initialZones);
    }

    /**
     * @param initialZones Detected zones during the fetch on the server
     * @return the zones in cache and filtering from the available Campaign
     */
    public List<Zone> filteringZones(List<Zone> initialZones) {
        final List<Zone> filteredZones = new ArrayList<>();
        for (Zone zoneToCheck : initialZones) {
            final List<String> campaignIds = zoneToCheck.getCampaignIds();
            final List<RawCampaign> rawCampaigns = campaignDao.getCampaigns(campaignIds);
            for (RawCampaign rawCampaign : rawCampaigns) {
                for (CampaignInterval campaignInterval : rawCampaign.getIntervals()) {
                    if (!filteredZones.contains(zoneToCheck) && (campaignInterval.isTimeToNotify())) {
                        filteredZones.add(zoneToCheck);
                    }
                }
            }
            if (!filteredZones.contains(zoneToCheck)) {
                if (zoneToCheck.isLiveEvent()) {
                    filteredZones.add(zoneToCheck);
                }
            }
        }
        Logger.d(TAG, "filteredZones.size: " + filteredZones.size());
        for (Zone filteredZone : filteredZones) {
            Logger.d(TAG, "filteredZone: " + filteredZone);
        }
        // loadNearbyPlaces also closes the helper, through this call.
        close();
        return filteredZones;
    }

    /**
     * return the last fetch done on the server
     *
     * @return latest fetch made
     */
    public FetchInfo loadLastFetchInfo() {
        // The result is null when no fetch has been stored, because getLastFetchInfo leaves it
        // null on an empty table.
        FetchInfo fetchInfo = fetchInfoDao.getLastFetchInfo();
        close();
        return fetchInfo;
    }

    /**
     * Empties the same three tables as saveCacheContent, without refilling them.
     */
    public void cleanCache() {
        Logger.d(TAG, "start of cleanCache");
        zoneDao.cleanTable();
        campaignDao.cleanTable();
        fetchInfoDao.cleanTable();
        close();
        Logger.d(TAG, "end of cleanCache");
    }

    /**
     * Package-private accessors for the DAOs.
     */
    ZoneDao getZoneDao() {
        return this.zoneDao;
    }

    CampaignDao getCampaignDao() {
        return this.campaignDao;
    }

}
