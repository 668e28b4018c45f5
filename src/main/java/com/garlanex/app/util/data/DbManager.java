/*
 * Wraps a SQLite database opened through SchemaOpenHelper, which is given the create and upgrade
 * SQL lists. Each call asks the helper for the writable database. Where clauses are built as "col
 * = ?" joined by "and", and the values are passed as bound arguments, paired by index with their
 * columns. Cursors returned by query stay open for the caller to close.
 */
package com.garlanex.app.util.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据库操作：列名与值按下标一一对应，值一律作为参数传入 SQL
 */
public class DbManager {

    private final SchemaOpenHelper helper;

    public DbManager(Context context, String name, int version, List<String> createSqls, List<String> upgradeSqls) {
        helper = new SchemaOpenHelper(context, name, version);
        helper.setCreateSqls(createSqls);
        helper.setUpgradeSqls(upgradeSqls);
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public boolean tableExists(String tableName) {
        // sqlite_master lists the schema, so the count is 1 when the table exists and 0 when it
        // does not.
        Cursor cursor = db().rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    public void insert(String tableName, String[] columns, String[] values) {
        db().insert(tableName, null, toContentValues(columns, values));
    }

    /**
     * Rows whose whereColumns equal whereValues; no condition selects every row.
     */
    public Cursor query(String tableName, String[] columns, String[] whereColumns, String[] whereValues) {
        String where = buildWhere(whereColumns);
        // whereValues is dropped when there are no where columns, since there are then no ?
        // placeholders to bind them to.
        return db().query(tableName, columns, where, where == null ? null : whereValues, null, null, null);
    }

    public Cursor queryAll(String tableName) {
        return query(tableName, null, null, null);
    }

    /**
     * Sets the columns to the values in every row.
     */
    public void update(String tableName, String[] columns, String[] values) {
        db().update(tableName, toContentValues(columns, values), null, null);
    }

    /**
     * Sets columns2 to values2 in the rows whose columns equal values.
     */
    public void queryWhere(String tableName, String[] columns, String[] values, String[] columns2, String[] values2) {
        String where = buildWhere(columns);
        // Despite its name, this method runs an update. The first pair forms the where clause and
        // the second pair gives the new values; e.g. columns {id}, values {7}, columns2 {name},
        // values2 {x} sets name = x where id = 7.
        db().update(tableName, toContentValues(columns2, values2), where, where == null ? null : values);
    }

    /**
     * An empty where clause deletes every row.
     */
    public void delete(String tableName, String where, String[] whereArgs) {
        db().delete(tableName, where == null || where.length() == 0 ? null : where, whereArgs);
    }

    public void close() {
        helper.close();
    }

    private static ContentValues toContentValues(String[] columns, String[] values) {
        ContentValues contentValues = new ContentValues();
        // Columns and values pair by index, so values must be at least as long as columns; a null
        // columns array yields empty content.
        for (int i = 0; columns != null && i < columns.length; i++) {
            contentValues.put(columns[i], values[i]);
        }
        return contentValues;
    }

    private static String buildWhere(String[] columns) {
        if (columns == null || columns.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        // For {a, b} this builds "a = ? and b = ?".
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                where.append(" and ");
            }
            where.append(columns[i]).append(" = ?");
        }
        return where.toString();
    }
}
