/* Stand-in for the LiteOrm library (com.litesuits.orm): database file, version, logging and upgrade callback. */
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.assit.SQLiteHelper;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    /** Log every SQL statement (tag "LiteOrm"). */
    public boolean debugged;
    public int dbVersion = 1;
    /** Called when the stored version is lower than dbVersion. Tables and new columns are made on first use anyway. */
    public SQLiteHelper.OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.dbName = dbName;
    }
}
