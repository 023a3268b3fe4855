/*
 * Base DAO for tables keyed by idMongo with a soft-delete flag: every call through the overridden
 * query is restricted to rows whose deleted column is 0. find by idMongo and count both go through
 * that query, so they skip soft-deleted rows.
 */
package com.zenratec.herow.sqlite;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenratec.util.sqlBridge.SQLiteDao;

public abstract class HerowSQLiteDao extends SQLiteDao {

  private static final String WHERE_ID_MONGO = "idMongo" + " = ?";

  protected HerowSQLiteDao(String tableName) {
    super(tableName);
  }

  public Cursor find(String[] columns, String id) {
    return query(columns, WHERE_ID_MONGO, new String[] { id }, null, null, null, null);
  }

  /**
   * This method overrides the super method by putting "deleted=0" at the beginning of the selection,
   * followed by the given selection wrapped in parentheses, and adds the deleted column if missing.
   */
  @Override
  public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                      String having, String orderBy, String limit) {
    // columns must be non-null, because the helper iterates over it before any query runs.
    String[] cols = addDeletedIfMissingInColumns(columns);

    // For example, the selection "name = ?" becomes "deleted=0 AND (name = ?)". The parentheses
    // keep an OR in the caller's selection from escaping the deleted filter, and the argument
    // order is unchanged because the filter adds no placeholders.
    StringBuilder selectionWhere = new StringBuilder("deleted").append("=0");
    if (!TextUtils.isEmpty(selection)) {
      selectionWhere.append(" AND ("); //$NON-NLS-1$
      selectionWhere.append(selection);
      selectionWhere.append(")"); //$NON-NLS-1$
    }
    return super.query(cols, selectionWhere.toString(), selectionArgs, groupBy, having, orderBy,
            limit);
  }

  public long count() {
    Cursor cursor = null;
    try {
      cursor = query(new String[] { "idMongo", "deleted" }, null, null,
              null, null, null, null);
      // -1 means no cursor was produced, which keeps it apart from an empty table's 0.
      return cursor == null ? -1 : cursor.getCount();
    } finally {
      closeCursor(cursor);
    }
  }

  /**
   * Returns the same array when "deleted" is present, otherwise a copy one longer, so {idMongo}
   * becomes {idMongo, deleted}.
   */
  protected String[] addDeletedIfMissingInColumns(String[] columns) {
    boolean deletedFound = false;
    for (String column : columns) {
      if (column.equals("deleted")) {
        deletedFound = true;
        break;
      }
    }
    String[] cols = columns;
    if (!deletedFound) {
      cols = new String[columns.length + 1];
      System.arraycopy(columns, 0, cols, 0, columns.length);
      cols[columns.length] = "deleted";
    }
    return cols;
  }
}
