/*
 * Builds the app's SQLite database on first open by running each registered table creator, then
 * hands out readable or writable handles. The constructor fills the creator list, and
 * SQLiteOpenHelper later calls onCreate, which walks that list in order. onCreate runs only when
 * the database file does not exist yet, on the first call to getReadableDb or getWritableDb.
 */
package com.zenratec.herow.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenratec.herow.db.logs.LogsTableCreator;
import com.zenratec.herow.db.motionanalysis.MotionAnalysisTableCreator;
import com.zenratec.herow.db.motionanalysis.appstate.AppStateTableCreator;
import com.zenratec.herow.db.motionanalysis.location.LocationTableCreator;
import com.zenratec.herow.db.motionanalysis.motion.MotionTableCreator;
import com.zenratec.herow.db.motionanalysis.nearbyplace.NearbyPlaceTableCreator;
import com.zenratec.herow.db.motionanalysis.screenstate.ScreenStateTableCreator;
import com.zenratec.util.cipher.CipherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SqlLite manager that manage all database creation, upgrades ...
 */
public class HerowDbManager extends SQLiteOpenHelper {
    /**
     * The file name is not the literal string: it is that string passed through CipherUtils.toMd5,
     * with ".db" appended.
     */
    private static final String DB_NAME = CipherUtils.toMd5("herow-db") + ".db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Filled once in the constructor; onCreate reads it, so a new table needs a creator added
     * here.
     */
    private final List<DatabaseCreator> databaseCreatorList = new ArrayList<>();

    public HerowDbManager(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        databaseCreatorList.add(new AppStateTableCreator());
        databaseCreatorList.add(new LocationTableCreator());
        databaseCreatorList.add(new ScreenStateTableCreator());
        databaseCreatorList.add(new NearbyPlaceTableCreator());
        databaseCreatorList.add(new MotionTableCreator());
        databaseCreatorList.add(new LogsTableCreator());
        databaseCreatorList.add(new MotionAnalysisTableCreator());
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so an exception from any creator
        // rolls back the tables made before it.
        for(DatabaseCreator dbc : databaseCreatorList) {
            dbc.createTable(db);
        }
    }

    /**
     * The body is empty, so raising DATABASE_VERSION runs no schema change for existing databases.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {}

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }

    /**
     * Closes the helper's open database when the object is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }
}
