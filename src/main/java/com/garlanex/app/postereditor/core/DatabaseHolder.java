/*
 * Holds one LiteOrm database built by initDatabase; getDatabase returns null until that call has
 * run, so it must come before any query or save.
 */
package com.garlanex.app.postereditor.core;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;

public class DatabaseHolder {

    private static DataBase database;

    public static void initDatabase(Context applicationContext) {
        DataBaseConfig dbConfig = new DataBaseConfig(applicationContext);
        dbConfig.dbVersion = 2;
        dbConfig.debugged = false;
        dbConfig.dbName = "maka.db";
        database = LiteOrm.newSingleInstance(dbConfig);
    }

    public static DataBase getDatabase() {
        return database;
    }
}
