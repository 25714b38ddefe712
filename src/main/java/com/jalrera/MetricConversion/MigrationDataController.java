/*
 * A DataController that opens the SQLite file at the given path read-only and keeps the
 * application context, not the caller's.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MigrationDataController extends DataController {

	public MigrationDataController(Context context, String databasePath) {
		FContext = context.getApplicationContext();
		FDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
	}

}
