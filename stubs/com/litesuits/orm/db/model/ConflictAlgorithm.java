/* Stand-in for the LiteOrm library (com.litesuits.orm): the SQLite conflict clause of an UPDATE (only None is used by the app). */
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
    None("");

    /** Text put after UPDATE, e.g. " OR REPLACE"; empty for None. */
    public final String sql;

    ConflictAlgorithm(String sql) {
        this.sql = sql;
    }
}
