// Stand-in for LiteOrm: stores annotated objects in tables of an SQLite database (android.database.sqlite).
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LiteOrm implements DataBase {
    private static final String TAG = "LiteOrm";

    private final SQLiteOpenHelper mHelper;
    private final boolean mDebugged;
    private final Set<String> mCheckedTables = new HashSet<>();

    private LiteOrm(DataBaseConfig config) {
        mDebugged = config.debugged;
        mHelper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables are brought up to date (missing columns added) when first used.
            }
        };
    }

    /**
     * A database whose objects are stored on their own, without cascading to related objects.
     */
    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    @Override
    public synchronized long save(Object entity) {
        EntityTable table = EntityTable.of(entity.getClass());
        SQLiteDatabase db = open(table);
        try {
            return db.insertWithOnConflict(table.name, null, table.toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            Log.e(TAG, "save " + table.name, e);
            return -1;
        }
    }

    @Override
    public synchronized int update(WhereBuilder where, ColumnsValue values, ConflictAlgorithm conflictAlgorithm) {
        EntityTable table = EntityTable.of(where.getTableClass());
        SQLiteDatabase db = open(table);
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < values.columns.length; i++) {
            EntityTable.put(contentValues, values.columns[i], values.values == null ? null : values.values[i]);
        }
        int conflict = conflictAlgorithm == null ? SQLiteDatabase.CONFLICT_NONE : conflictAlgorithm.getSqliteCode();
        return db.updateWithOnConflict(table.name, contentValues, where.createWhereString(), args(where), conflict);
    }

    @Override
    public synchronized int delete(WhereBuilder where) {
        EntityTable table = EntityTable.of(where.getTableClass());
        SQLiteDatabase db = open(table);
        return db.delete(table.name, where.createWhereString(), args(where));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T queryById(String id, Class<T> claxx) {
        EntityTable table = EntityTable.of(claxx);
        if (table.key == null || id == null) {
            return null;
        }
        SQLiteDatabase db = open(table);
        Cursor cursor = db.query(table.name, null, table.key.column + "=?", new String[]{id}, null, null, null);
        try {
            return cursor.moveToFirst() ? (T) table.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> ArrayList<T> query(QueryBuilder<T> query) {
        EntityTable table = EntityTable.of(query.getQueryClass());
        SQLiteDatabase db = open(table);
        WhereBuilder where = query.getWhereBuilder();
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = db.query(table.name, null, where.createWhereString(), args(where), null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add((T) table.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String[] args(WhereBuilder where) {
        Object[] args = where.getWhereArgs();
        if (args.length == 0) {
            return null;
        }
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = EntityTable.toArg(args[i]);
        }
        return strings;
    }

    /**
     * The writable database, with the table of the class created or given its missing columns.
     */
    private SQLiteDatabase open(EntityTable table) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (mCheckedTables.add(table.name)) {
            db.execSQL(table.createTableSql());
            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table.name + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            for (EntityTable.Property property : table.properties) {
                if (!existing.contains(property.column)) {
                    // An added column cannot carry the key or NOT NULL without a default.
                    db.execSQL("ALTER TABLE " + table.name + " ADD COLUMN " + property.column + " " + property.sqlType);
                }
            }
            if (mDebugged) {
                Log.d(TAG, "table ready: " + table.createTableSql());
            }
        }
        return db;
    }
}
