package com.zenratec.herow.sqlite;

/**
 * The Poi table. CREATE_TABLE lists the fixed columns and is left open: the caller appends the
 * dynamic field columns, if any, and the closing parenthesis.
 */
public final class TablePoi {

  public static final String TABLE_NAME = "Poi";

  public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
          + "_id INTEGER PRIMARY KEY, "
          + "idMongo TEXT UNIQUE, "
          + "deleted INTEGER, "
          + "jsonObject TEXT, "
          + "categories TEXT, "
          + "accesses TEXT, "
          + "location_latitude REAL, "
          + "location_latitude_cos REAL, "
          + "location_longitude REAL";

  private TablePoi() {
  }
}
