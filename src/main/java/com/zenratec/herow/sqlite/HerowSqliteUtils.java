/*
 * Turns cursors over rows holding idMongo and jsonObject columns into Poi objects, or collects the
 * values of a url column. Each Poi is looked up in MemoryCache by idMongo first and is parsed from
 * JSON with the shared Gson only on a miss, so repeated ids reuse one instance. The single and
 * list helpers close the cursor they receive in a finally block.
 */
package com.zenratec.herow.sqlite;

import android.database.Cursor;

import com.zenratec.connectplace.common.utils.gson.GsonProvider;
import com.zenratec.herow.model.Poi;
import com.zenratec.util.cache.MemoryCache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HerowSqliteUtils {
  private static final String TAG = "AdtagSqliteUtils";

  public static Poi getSinglePoi(Cursor cursor) {
    int idMogoLabel = cursor.getColumnIndex("idMongo");
    int columnId = cursor.getColumnIndex("jsonObject");			
    Gson gson = GsonProvider.gson;
    try {
      // Only the first row is read; an empty cursor yields null.
      return cursor.moveToFirst() ? getPoi(cursor, gson, idMogoLabel, columnId) : null;
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns the cached Poi for the current row, parsing and caching it if missing.
   */
  public static Poi getPoi(Cursor cursor, Gson gson, int idLabel, int columnId) {
    String idMongo = cursor.getString(idLabel);
    // A cache hit skips JSON parsing, so a changed jsonObject for an idMongo that is already
    // cached is not read again.
    Poi res = (Poi) MemoryCache.getInstance().getTempObject(idMongo);
    if (res == null) {
      res = gson.fromJson(cursor.getString(columnId), Poi.class);
      MemoryCache.getInstance().putTempObject(idMongo, res);
    }
    return res;
  }

  /**
   * This cursor will be closed.
   */
  public static List<Poi> getListPoi(Cursor cursor) {
    int idMogoLabel = cursor.getColumnIndex("idMongo");
    int columnId = cursor.getColumnIndex("jsonObject");

    Gson gson = GsonProvider.gson;
    List<Poi> toRet = new ArrayList<>();
    try {
      if (!cursor.moveToFirst()) {
        // An empty cursor gives null rather than an empty list, so callers must check for null.
        return null;
      }
      do {
        toRet.add(getPoi(cursor, gson, idMogoLabel, columnId));
      } while (cursor.moveToNext());
    } finally {
      cursor.close();
    }
    return toRet;
  }

  /**
   * This cursor will be closed.
   */
  public static List<String> getListImagesUrls(Cursor cursor) {
    int columnId = cursor.getColumnIndex("url");

    List<String> toRet = new ArrayList<>();
    try {
      if (!cursor.moveToFirst()) {
        // As in getListPoi, no rows give null, not an empty list.
        return null;
      }
      do {
        toRet.add(cursor.getString(columnId));
      } while (cursor.moveToNext());
    } finally {
      cursor.close();
    }
    return toRet;
  }

}
