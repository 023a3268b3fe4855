/*
 * Streams an access-list response into the "Access" table inside one database transaction and
 * returns how many rows were inserted or replaced. The reader skips top-level values until the
 * first array, then converts each element to ContentValues with GsonDeserializeAccessToCv. Entries
 * flagged "deleted" are removed by idMongo and the others are upserted. Members after the array
 * are skipped before the object closes, and the transaction commits only if the whole stream
 * parses, so an exception rolls every change back.
 */
package com.zenratec.herow.handler;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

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

public class ResponseParserAccessToDb implements ResponseParser<Long> {

    private static final String TAG = "ResponseParserCompany";

    private final Gson mGson;
    private final SQLiteOpenHelperActionInterface mSQLiteHelper;

    public ResponseParserAccessToDb(SQLiteOpenHelperActionInterface sqLiteHelper) {
        super();
        mSQLiteHelper = sqLiteHelper;
        mGson = new GsonBuilder().registerTypeAdapter(ContentValues.class, new GsonDeserializeAccessToCv()).create();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Long parse(InputStream response) throws Exception {

        // Counts inserts and replacements only; deletions are not counted, so three entries with
        // one deleted return 2.
        long resultLine = 0;
        JsonReader reader = null;
        SQLiteDatabaseInterface db = mSQLiteHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            reader = new JsonReader(new InputStreamReader(response, StandardCharsets.UTF_8));

            reader.beginObject();
            // Skips members before the first array value, so the array's key name is not checked;
            // if no array follows, beginArray throws and nothing is committed.
            while (reader.hasNext() && reader.peek() != JsonToken.BEGIN_ARRAY) {
                reader.skipValue();
            }

            reader.beginArray();
            Log.d(TAG, "reader before while ", db.toString());
            while (reader.hasNext()) {

                final ContentValues contentValues = mGson.fromJson(reader, ContentValues.class);

                // Entries flagged deleted are removed by their idMongo instead of being written.
                if (contentValues.getAsBoolean("deleted")) {
                    int line = db.delete(
                            "Access",
                            "idMongo=?",
                            new String[]{contentValues.getAsString("idMongo")});

                    Log.d(TAG, "do delete " ,
                            line);
                } else {

                    // CONFLICT_REPLACE overwrites an existing row that conflicts on a unique or
                    // primary key, so a repeated entry updates rather than failing.
                    long line = db.insertWithOnConflict(
                            "Access",
                            null,
                            contentValues,
                            SQLiteDatabase.CONFLICT_REPLACE);

                    Log.d(TAG, "do insert " ,
                            line);

                    resultLine++;
                }

            }
            reader.endArray();

            // Skips the members after the array so that endObject meets the closing brace.
            while (reader.hasNext()) {
                if (reader.peek() == JsonToken.END_OBJECT) {
                    break;
                }

                reader.skipValue();
            }
            reader.endObject();

            // Marked successful only after the whole object has been read; endTransaction in
            // finally then commits, while any earlier exception makes it roll back.
            db.setTransactionSuccessful();
            Log.d(TAG, ">>> DB set transaction Successful ");
            Log.d(TAG, ">set result lines ", String.valueOf(resultLine));
            return resultLine;

        } finally {
            Log.d(TAG, ">>> do the finally");
            // The reader is closed before the transaction ends, whether parsing succeeded or not.
            IOUtilities.closeStream(reader);
            db.endTransaction();
        }
    }
}
