/*
 * Queries the "Access" table, whose rows hold an idMongo, name, redirect URL, beacon manufacturer
 * id and a column per technology named by Technology.TYPE.getIdField(). Lookups take either
 * idMongo values or technology ids and build IN or LIKE clauses with bound arguments. They return
 * open cursors that the caller must close. The count, existence and logging helpers close their
 * own cursors through the inherited closeCursor.
 */
package com.zenratec.herow.sqlite;

import android.database.Cursor;

import com.zenratec.herow.model.sdk.Technology;
import com.zenratec.util.Log;
import com.zenratec.util.sqlBridge.SQLiteDao;

import java.util.List;

public class HerowDaoAccess extends SQLiteDao {

  public static final int ID = 1;

  private static final String TAG = "HerowDaoAccess";

  private static final String WHERE_ID_MONGO = "idMongo IN( ? )";
  private static final String WHERE_TECHNO_URL = " LIKE ?";
  private static final String WHERE_TECHNO_NOT_NOT_NULL = " IS NOT NULL";

  public HerowDaoAccess() {
    super("Access");
  }

  /**
   * Builds one placeholder per id: for example, two ids give "idMongo IN( ?, ? )", bound to the
   * ids in list order.
   */
  public Cursor findAccesses(String[] columns, List<String> accessIds) {
    StringBuilder sb = new StringBuilder();
    sb.append("idMongo").append(" IN( ");
    for (String s : accessIds) {
      sb.append('?').append(", ");
    }
    // Removes the trailing space and comma after the last placeholder before the parenthesis is
    // closed.
    sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1).append(" )");
    String where = sb.toString();

    return query(columns, where, accessIds.toArray(new String[accessIds.size()]), null, null, null, null);
  }

  public Cursor findAccess(String url, Technology.TYPE type) {
    // LIKE matching means % or _ in url act as wildcards, and SQLite's LIKE ignores ASCII case.
    String where =
            type.getIdField() + HerowDaoAccess.WHERE_TECHNO_URL;
    Cursor resAccess = query(new String[] { "idMongo",
                    "name",
                    "redirectUrl",
                    "beaconManufacturerId",
                    type.getIdField() },
            where, new String[] { url }, null, null, null, null);
    if (resAccess != null) {
      // Exactly one matching row is required; zero rows or several rows close the cursor and
      // throw, so an ambiguous URL fails instead of picking a row.
      if (resAccess.getCount() != 1) {
        closeCursor(resAccess);
        throw new IllegalStateException("Not even one access associate to this url : *" //$NON-NLS-1$
                + url + "* for " + where); //$NON-NLS-1$
      } else if (resAccess.moveToFirst()) {
        Log.d(TAG, "move to first ", resAccess.getString(0));
        // The cursor stays open on its first row, and the caller owns it.
        return resAccess;
      }
    }
    // Reached when the query returns null or moveToFirst fails on the single row.
    throw new IllegalStateException(
            "There is no access associate to this url : " + url + " for " + where); //$NON-NLS-1$
  }

  /**
   * Unlike findAccess, any number of matching rows is accepted, and the cursor is returned before
   * its first row.
   */
  public Cursor findAccesses(List<String> urls, Technology.TYPE type) {
    // Place holders "?,?,?"
    String tableName = type.getIdField();
    StringBuilder holders = new StringBuilder(tableName).append(" IN ("); //$NON-NLS-1$
    for (String url : urls) {
      holders.append("?,"); //$NON-NLS-1$
    }
    // Cuts the last comma, so three urls give "<idField> IN (?,?,?)".
    holders.delete(holders.length() - 1, holders.length());
    String where = holders.append(")").toString(); //$NON-NLS-1$
    Cursor cursor = query(new String[] {
            "idMongo",
            "name",
            "redirectUrl",
            "beaconManufacturerId",
            tableName }, where, urls.toArray(new String[urls.size()]), null, null, null, null);

    if (cursor == null) {
      throw new IllegalStateException("Cursor can't be created"); //$NON-NLS-1$
    }

    return cursor;
  }

  /**
   * Returns the id field value of the first access that uses the given technology, else null
   */
  public String checkTechno(Technology.TYPE type) {
    String where = type.getIdField() + WHERE_TECHNO_NOT_NOT_NULL;
    String[] columns = new String[] { type.getIdField() };
    // LIMIT 1 with no ordering returns the value of whichever matching row SQLite yields first.
    String limit = "1";
    Cursor cursor = null;
    try {
      cursor = query(columns, where, null, null, null, null, limit);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor.getString(0);
      }
      return null;
    } finally {
      closeCursor(cursor);
    }
  }

  @Override
  public int getDaoId() {
    return ID;
  }

  public boolean hasAccesses() {
    long size = nbAccesses();
    // A null cursor makes nbAccesses return -1, which this method counts as having accesses, since
    // -1 is not 0.
    return size != 0L;
  }

  public long nbAccesses() {
    Cursor cursor = null;
    try {
      cursor = query(new String[] { "idMongo" }, null, null, null, null,
              null, null);
      return cursor == null ? -1 : cursor.getCount();
    } finally {
      closeCursor(cursor);
    }
  }

  /**
   * Debug helper that logs the technoNfcUrl column of every row and closes the cursor even if
   * logging throws.
   */
  public void printAccesses() {
    Cursor findAllToSyncCursor = null;
    try {
      findAllToSyncCursor =
              query(new String[] { "_id",
                      "technoNfcUrl" }, null, null, null,
                      null, null, null);
      if (findAllToSyncCursor == null) {
        return;
      }
      if (findAllToSyncCursor.moveToFirst()) {
        do {

          Log.d(TAG, "access ", findAllToSyncCursor.getString(1));
        } while (findAllToSyncCursor.moveToNext());
      }
    } finally {
      closeCursor(findAllToSyncCursor);
    }
  }

}
