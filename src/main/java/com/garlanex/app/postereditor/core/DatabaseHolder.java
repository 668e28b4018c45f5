package com.garlanex.app.postereditor.core;

import android.content.Context;

public class DatabaseHolder {

    private static com.b.a.a.a_2 database;

    /**
     * Only PosterStorage.init calls this, and only once. Until then getDatabase returns null.
     */
    public static void initDatabase(Context applicationContext) {
        com.b.a.a.b_2 dbConfig = new com.b.a.a.b_2(applicationContext);
        dbConfig.f = 2;
        dbConfig.d = false;
        dbConfig.e = "maka.db";
        database = com.b.a.b_2.b(dbConfig);
    }

    public static com.b.a.a.a_2 getDatabase() {
        return database;
    }
}
