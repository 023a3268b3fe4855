package com.zenratec.connectplace.actions.db;

/**
 * Describes one table: its name, id column, columns and the SQL that creates and drops it.
 */
public interface DatabaseContract {

    String[] getColumns();

    String getCreationQuery();

    /**
     * The statement run on upgrade, before the table is created again.
     */
    String getUpgrade();

    String getTableName();

    String getTableId();
}
