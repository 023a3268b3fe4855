/*
 * Queries the "Multimedia" table: it lists the URLs whose status is "downloadStopped" and counts
 * rows, returning -1 when no cursor is produced. The listing cursor is returned open and must be
 * closed by the caller.
 */
package com.zenratec.herow.sqlite;

import android.database.Cursor;

import com.zenratec.util.sqlBridge.SQLiteDao;

public class HerowDaoMultimedia extends SQLiteDao {

  public final static int ID = 3;

  public static final String TAG = "HerowDaoMultimedia";

  public HerowDaoMultimedia() {
    super("Multimedia");
  }

  public Cursor findNonDownloadedMediasUrls() {
    return query(new String[] { "url" }, "status"+" LIKE ?", new String[]{"downloadStopped"},  null, null, null, null);
  }

  @Override
  public int getDaoId() {
    return 3;
  }

  public long nbMedias() {
    Cursor cursor = null;
    try {
      cursor = query(new String[] { "_id" }, null, null, null, null,
              null, null);
      return cursor == null ? -1 : cursor.getCount();
    } finally {
      closeCursor(cursor);
    }
  }

}
