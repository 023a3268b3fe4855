/*
 * Persists Android Location fixes into a SQLite table and rebuilds them, oldest timestamp first,
 * as GeographicLocation objects. The speed, bearing and vertical accuracy fields exist only from
 * API level 26 (O), so both the write and the read guard them with the same SDK check. On older
 * devices those columns are not written on insert and not restored on read. Every other column is
 * copied straight from the getters and back to the matching setters.
 */
package com.zenratec.herow.analytics.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;

import com.zenratec.connectplace.geodetection.model.locations.GeographicLocation;
import com.zenratec.herow.db.HerowDbManager;
import com.zenratec.herow.db.motionanalysis.location.LocationTable;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {

    private final HerowDbManager herowDbManager;

    public LocationDao(HerowDbManager herowDbManager) {
        this.herowDbManager = herowDbManager;
    }

    public void addLocation(Location location) {
        ContentValues values = new ContentValues();
        values.put(LocationTable.Columns.PROVIDER.name, location.getProvider());
        values.put(LocationTable.Columns.LAT.name, location.getLatitude());
        values.put(LocationTable.Columns.LNG.name, location.getLongitude());
        values.put(LocationTable.Columns.ALT.name, location.getAltitude());
        values.put(LocationTable.Columns.SPEED.name, location.getSpeed());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Stores -1.0f when the fix has no speed accuracy, so a missing value is not confused
            // with a real accuracy of zero.
            values.put(LocationTable.Columns.SPEED_ACCURACY.name, location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : -1.0f);
        }
        values.put(LocationTable.Columns.BEARING.name, location.getBearing());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            values.put(LocationTable.Columns.BEARING_ACCURACY.name, location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : -1.0f);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Unlike speed and bearing accuracy, vertical accuracy is stored without a has-check,
            // as whatever the getter returns.
            values.put(LocationTable.Columns.VERTICAL_ACCURACY.name, location.getVerticalAccuracyMeters());
        }
        // getTime is the fix time in milliseconds; getLocations sorts on this column.
        values.put(LocationTable.Columns.TIMESTAMP.name, location.getTime());
        herowDbManager.getWritableDb().insert("herow_motion_analysis_locations", null, values);
    }

    public List<GeographicLocation> getLocations() {
        SQLiteDatabase db = herowDbManager.getReadableDb();
        List<GeographicLocation> res = new ArrayList<>();
        // SELECT * puts columns in table order, and each read below uses the fixed LocationTable
        // index rather than a lookup by name.
        String selectQuery = "SELECT * FROM herow_motion_analysis_locations ORDER BY " + LocationTable.Columns.TIMESTAMP + " ASC";

        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            Location location = new Location(cursor.getString(LocationTable.Columns.PROVIDER.index));
            location.setLatitude(cursor.getDouble(LocationTable.Columns.LAT.index));
            location.setLongitude(cursor.getDouble(LocationTable.Columns.LNG.index));
            location.setAltitude(cursor.getDouble(LocationTable.Columns.ALT.index));

            location.setSpeed(cursor.getFloat(LocationTable.Columns.SPEED.index));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A -1.0f written for a missing accuracy comes back as -1.0f and is passed to the
                // setter unchanged.
                location.setSpeedAccuracyMetersPerSecond(cursor.getFloat(LocationTable.Columns.SPEED_ACCURACY.index));
            }

            location.setBearing(cursor.getFloat(LocationTable.Columns.BEARING.index));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                location.setBearingAccuracyDegrees(cursor.getFloat(LocationTable.Columns.BEARING_ACCURACY.index));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                location.setVerticalAccuracyMeters(cursor.getFloat(LocationTable.Columns.VERTICAL_ACCURACY.index));
            }

            location.setTime(cursor.getLong(LocationTable.Columns.TIMESTAMP.index));
            // The provider read back into the Location is passed again as the GeographicLocation's
            // provider.
            GeographicLocation geographicLocation = new GeographicLocation(location.getProvider(), location);

            res.add(geographicLocation);
        }
        cursor.close();
        return res;
    }

    public void cleanTable() {
        herowDbManager.getWritableDb().delete("herow_motion_analysis_locations", null, null);
    }
}
