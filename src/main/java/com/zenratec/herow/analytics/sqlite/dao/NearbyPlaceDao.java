/*
 * Writes nearby places into the herow_motion_analysis_nearby_places table, reads them back as
 * NearbyPlace values ordered by start timestamp, and empties the table. Writes go through the
 * manager's writable database inside one transaction, and reads go through its readable database.
 * Column keys and read positions come from NearbyPlaceTable.
 */
package com.zenratec.herow.analytics.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenratec.connectplace.common.content.Place;
import com.zenratec.connectplace.common.content.PlaceBeacon;
import com.zenratec.connectplace.common.content.PlaceLocation;
import com.zenratec.herow.analytics.sqlite.model.NearbyPlace;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.db.motionanalysis.nearbyplace.NearbyPlaceTable;

import java.util.ArrayList;
import java.util.List;

public class NearbyPlaceDao {

    private final HerowDbManager herowDbManager;

    public NearbyPlaceDao(HerowDbManager herowDbManager) {
        this.herowDbManager = herowDbManager;
    }

    /**
     * Inserts one row per place inside a single transaction, so the batch commits together. An
     * empty list commits an empty transaction.
     */
    public void addNearbyPlaces(List<Place> places) {
        SQLiteDatabase writableDb = herowDbManager.getWritableDb();
        writableDb.beginTransaction();
        try {
            // Locks on the list itself while iterating, so other code that also synchronizes on
            // this list cannot change it mid-loop.
            synchronized (places) {
                for (Place place : places) {
                    ContentValues cv = new ContentValues();
                    // Beacons carry no position here: only the id is stored, with the current
                    // clock time as the start timestamp.
                    if (place instanceof PlaceBeacon) {
                        PlaceBeacon pb = (PlaceBeacon) place;
                        cv.put(NearbyPlaceTable.Columns.PLACE_ID.name, pb.getId());
                        cv.put(NearbyPlaceTable.Columns.START_TS.name, System.currentTimeMillis());
                    }
                    // Location places also store coordinates, radius and distance. Their start
                    // timestamp is the location fix time rather than the clock.
                    if (place instanceof PlaceLocation) {
                        PlaceLocation pb = (PlaceLocation) place;
                        cv.put(NearbyPlaceTable.Columns.PLACE_ID.name, pb.getId());
                        cv.put(NearbyPlaceTable.Columns.LAT.name, pb.getLocation().getLatitude());
                        cv.put(NearbyPlaceTable.Columns.LNG.name, pb.getLocation().getLongitude());
                        cv.put(NearbyPlaceTable.Columns.RADIUS.name, pb.getRadius());
                        cv.put(NearbyPlaceTable.Columns.DISTANCE.name, pb.getDistance());
                        cv.put(NearbyPlaceTable.Columns.START_TS.name, pb.getLocation().getTime());
                    }
                    // SQLiteDatabase.insert returns -1 on failure rather than throwing, so a
                    // failed row neither stops the loop nor rolls back the other rows.
                    writableDb.insert("herow_motion_analysis_nearby_places", null, cv);
                }
            }
            writableDb.setTransactionSuccessful();
        } finally {
            // Runs even on an exception. Without the success mark set above, ending the
            // transaction rolls back every insert made by this call.
            writableDb.endTransaction();
        }
    }

    public List<NearbyPlace> getNearbyPlaces() {
        List<NearbyPlace> nearbyPlaces = new ArrayList<>();
        String query = "SELECT * FROM herow_motion_analysis_nearby_places ORDER BY " + NearbyPlaceTable.Columns.START_TS + " ASC";
        Cursor cursor = herowDbManager.getReadableDb().rawQuery(query, null);
        while (cursor.moveToNext()) {
            // Reads columns by the fixed indexes in NearbyPlaceTable, so the column order of
            // SELECT * must match those indexes.
            NearbyPlace place = new NearbyPlace(cursor.getString(NearbyPlaceTable.Columns.PLACE_ID.index),
                    cursor.getDouble(NearbyPlaceTable.Columns.LAT.index),
                    cursor.getDouble(NearbyPlaceTable.Columns.LNG.index),
                    cursor.getInt(NearbyPlaceTable.Columns.RADIUS.index),
                    cursor.getFloat(NearbyPlaceTable.Columns.DISTANCE.index),
                    cursor.getLong(NearbyPlaceTable.Columns.START_TS.index));
            nearbyPlaces.add(place);
        }
        cursor.close();
        return nearbyPlaces;
    }

    public void cleanTable() {
        // A null where clause deletes every row.
        herowDbManager.getWritableDb().delete("herow_motion_analysis_nearby_places", null, null);
    }
}
