/*
 * Opens the app's metric.db at schema version 1. When the file is first created, it fills it by
 * running the createmetricdata raw SQL script inside one transaction, and any failure is rethrown
 * as a RuntimeException.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "metric.db";
    private static final int DB_VERSION = 1;
    private Context FContext;

    public DbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        FContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.beginTransaction();

            try {
                createDatabase(sqLiteDatabase, R.raw.createmetricdata);
                sqLiteDatabase.setTransactionSuccessful();
            }
            catch (Exception e) {
                throw e;
            }
            finally {
                // endTransaction in finally commits only if setTransactionSuccessful was reached;
                // otherwise the script's partial work is rolled back.
                sqLiteDatabase.endTransaction();
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void createDatabase(SQLiteDatabase db, int createScript) throws Exception {
        DataController.executeSqlScript(FContext, db, createScript);
    }

    /**
     * Called only when DB_VERSION is raised above the version stored in the database file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        return;
    }
}
