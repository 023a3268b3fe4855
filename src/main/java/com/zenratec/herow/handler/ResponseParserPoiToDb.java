/*
 * Streams a JSON object and applies each element of its first array to the "Poi" table, all inside
 * one database transaction, and returns how many elements were read. The Gson instance has a
 * ContentValues adapter built from the table creator, so each array element becomes a
 * ContentValues. A true "deleted" entry deletes the row with that idMongo; any other element is
 * inserted or replaces the existing row. Fields before and after the array are skipped, and the
 * transaction is marked successful only after the whole object has been consumed.
 */
package com.zenratec.herow.handler;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zenratec.herow.model.HerowPoiTableCreator;
import com.zenratec.util.IOUtilities;
import com.zenratec.util.Log;
import com.zenratec.util.connection.manager.ResponseParser;
import com.zenratec.util.sqlBridge.SQLiteDatabaseInterface;
import com.zenratec.util.sqlBridge.SQLiteOpenHelperActionInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ResponseParserPoiToDb implements ResponseParser<Long> {

    private static final String TAG = "ResponseParserPoiToDb";

    private final SQLiteOpenHelperActionInterface sqliteHelper;
    private final Gson gson;

    private final HerowPoiTableCreator mHerowPoiTableCreator;

    public ResponseParserPoiToDb(final SQLiteOpenHelperActionInterface poiHelper, HerowPoiTableCreator mHerowPoiTableCreator) {
        this.sqliteHelper = poiHelper;
        this.mHerowPoiTableCreator = mHerowPoiTableCreator;
        // Registering the adapter makes every fromJson(reader, ContentValues.class) call below go
        // through GsonDeserializePoiToCv.
        this.gson = new GsonBuilder().registerTypeAdapter(ContentValues.class, new GsonDeserializePoiToCv(mHerowPoiTableCreator)).create();
    }


    @Override
    public Long parse(final InputStream stream) throws Exception {
        // Counts array elements read, not rows changed: elements that deserialize to null are
        // counted too, so three elements with one null still return 3.
        Long affectedDataBaseRows = 0L;
        long lastInsertedRowId = 0L;
        Log.d(TAG, "Create db ", sqliteHelper.toString(), " poiTableManagement ", mHerowPoiTableCreator.toString());
        SQLiteDatabaseInterface sqLiteDatabase = sqliteHelper.getWritableDatabase();
        // A single transaction covers every delete and insert, so a failure part way through
        // commits none of them.
        sqLiteDatabase.beginTransaction();
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

            reader.beginObject();
            // Skips leading fields until the first array value; an object with no array reaches
            // END_OBJECT, and the beginArray call then throws.
            while (reader.hasNext() && reader.peek() != JsonToken.BEGIN_ARRAY) {
                reader.skipValue();
            }

            reader.beginArray();
            Log.d(TAG, "reader before while ", sqLiteDatabase.toString());
            while (reader.hasNext()) {
                Log.d(TAG, "try parsing ", lastInsertedRowId);
                ContentValues cv = gson.fromJson(reader, ContentValues.class);
                if (cv != null) {
                    // Each non-null ContentValues is expected to hold a "deleted" entry, which
                    // picks delete over insert.
                    if (cv.getAsBoolean("deleted")) {


                        int count = sqLiteDatabase.delete("Poi", "idMongo=?", new String[]{cv.getAsString("idMongo")});
                        Log.d(TAG, "do delete ", count);

                    } else {
                        // CONFLICT_REPLACE removes any row that clashes on a unique constraint and
                        // then inserts, so an element sent again overwrites its earlier copy.
                        lastInsertedRowId = sqLiteDatabase.insertWithOnConflict("Poi", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        Log.d(TAG, "do insert ", lastInsertedRowId);

                    }
                }
                affectedDataBaseRows++;
            }
            reader.endArray();

            // Trailing fields are skipped so that endObject finds the closing brace.
            while (reader.hasNext() && reader.peek() != JsonToken.END_OBJECT) {
                reader.skipValue();
            }
            reader.endObject();


            // Only reached when every element and the closing brace were parsed without an
            // exception.
            sqLiteDatabase.setTransactionSuccessful();
            Log.d(TAG, ">>> DB set transaction Successful ");
        } finally {
            Log.d(TAG, ">>> do the finally");
            IOUtilities.closeStream(reader);
            // Ends the transaction after the reader is closed; without the success mark, the
            // writes made in this call are not committed.
            sqLiteDatabase.endTransaction();
        }

        return affectedDataBaseRows;
    }


}
