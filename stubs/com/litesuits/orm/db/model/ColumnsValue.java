/* Stand-in for the LiteOrm library (com.litesuits.orm): the columns and new values of an update(WhereBuilder, ColumnsValue, ConflictAlgorithm). */
package com.litesuits.orm.db.model;

public class ColumnsValue {
    public final String[] columns;
    public final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }
}
