/*
 * Runs caller-supplied SQL scripts when SQLiteOpenHelper creates or upgrades the database; the
 * script lists must be set before the database is first opened.
 */
package com.garlanex.app.util.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class SchemaOpenHelper extends SQLiteOpenHelper {

	private List<String> createSqls;
	private List<String> upgradeSqls;

	public SchemaOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeAll(db, createSqls);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the whole upgrade list whatever oldVersion and newVersion are.
		executeAll(db, upgradeSqls);
	}

    public void setCreateSqls(List<String> createSqls) {
        this.createSqls = createSqls;
    }

    public void setUpgradeSqls(List<String> upgradeSqls) {
        this.upgradeSqls = upgradeSqls;
    }

    public void executeAll(SQLiteDatabase db, List<String> sqls) {
		if (sqls != null) {
			for (String sql : sqls) {
				if (sql != null && sql.length() != 0) {
					System.out.println(sql);
					db.execSQL(sql);
				}
			}
		}
	}

}
