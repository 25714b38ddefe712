/*
 * Static SQLite helpers for the conversion history table, each working on a database passed in by
 * the caller. Reads build DbConversionHistory objects through getItemFromQueryResult, which relies
 * on each SELECT listing the same five columns in the same order. Inserts and the update use
 * compiled statements with bound values, while the deletes build SQL from integer ids. None of
 * these methods opens a transaction.
 */
package com.jalrera.MetricConversion.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

/*
 * ConversionHistory is a user behavioural entity. It can be created, updated, and deleted in the app.
 */

public class DbConversionHistoryRepo {
	public static final String TABLE_CONVERSIONHISTORY = "ConversionHistory";
	public static final int MAX_ITEMS = 20;
	
    // ** various queries
    public static DbConversionHistory getItem(SQLiteDatabase db, int typeNum, int fromUnitNum, int toUnitNum) {
        // Looks up the entry for one type and from/to unit pair, returning the first matching row
        // or null when none exists.
        String sql = "SELECT historyId, typeNum, fromUnitNum, toUnitNum, dateTime FROM " + TABLE_CONVERSIONHISTORY
        		+ " WHERE typeNum = ? AND fromUnitNum = ? AND toUnitNum = ?";
    	String[] args = new String[] {
			Integer.toString(typeNum),
			Integer.toString(fromUnitNum),
			Integer.toString(toUnitNum),
		};
        DbConversionHistory result = null;
        // The cursor is closed in the finally block even if reading fails.
        Cursor c = db.rawQuery(sql, args);
        try {
            if ((c != null) && (c.moveToFirst())) {
                result = getItemFromQueryResult(c);
            }
        } finally {
            if (c != null) { c.close(); }
        }
        return result;
    }

    /**
     * Returns each row in whatever order SQLite yields, since there is no ORDER BY; an empty table
     * gives an empty list, never null.
     */
    public static ArrayList<DbConversionHistory> getItems(SQLiteDatabase db) {
        String sql = "SELECT historyId, typeNum, fromUnitNum, toUnitNum, dateTime FROM " + TABLE_CONVERSIONHISTORY;
        Cursor c = db.rawQuery(sql, null);
        ArrayList<DbConversionHistory> result = new ArrayList<DbConversionHistory>();
        try {
            if ((c != null) && (c.moveToFirst())) {
                // Stops at the row count or the end of the cursor, whichever comes first.
                for (int i = 0, count = c.getCount(); (i < count) && (!c.isAfterLast()); i++) {
            		result.add(getItemFromQueryResult(c));
                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) { c.close(); }
        }
        return result;
    }	

    /**
     * Newest entry by dateTime, or null when the table is empty.
     */
    public static DbConversionHistory getMostRecentItem(SQLiteDatabase db) {
        String sql = "SELECT historyId, typeNum, fromUnitNum, toUnitNum, dateTime FROM " + TABLE_CONVERSIONHISTORY
        			+ " ORDER BY dateTime DESC LIMIT 1";
        DbConversionHistory result = null;
        Cursor c = db.rawQuery(sql, null);
        try {
            if ((c != null) && (c.moveToFirst())) {
                result = getItemFromQueryResult(c);
            }
        } finally {
            if (c != null) { c.close(); }
        }
        return result;
    }

    /**
     * COUNT over historyId skips rows where it is NULL, and 0 is returned if the cursor has no
     * row.
     */
    public static int getItemCount(SQLiteDatabase db) {
        String sql = "SELECT COUNT(historyId) AS itemCount "
        		+ " FROM " + TABLE_CONVERSIONHISTORY;
        int result = 0;
        Cursor c = db.rawQuery(sql, null);
        try {
            if ((c != null) && (c.moveToFirst())) {
                result = c.getInt(0);
            }
        } finally {
            if (c != null) { c.close(); }
        }
        return result;
    }

    /**
     * Reads columns by position 0 to 4, so each query feeding it must select historyId, typeNum,
     * fromUnitNum, toUnitNum and dateTime in that order. Returns null if the cursor is not on a
     * row.
     */
    private static DbConversionHistory getItemFromQueryResult(Cursor c) {
    	if ((c == null) || (c.isClosed()) || (c.isBeforeFirst()) || (c.isAfterLast())) return null;
		DbConversionHistory result = new DbConversionHistory();
		int i = 0;
		result.historyId = c.getInt(i++);
		result.typeNum = c.getInt(i++);
		result.fromUnitNum = c.getInt(i++);
		result.toUnitNum = c.getInt(i++);
		result.dateTime = c.getLong(i++);
		return result;
    }

    // ** various execs

    public static void insertItem(SQLiteDatabase db, DbConversionHistory item) {
        // historyId is not in the column list, so the item's historyId field is ignored on insert.
        String sql = "INSERT INTO " + TABLE_CONVERSIONHISTORY
        		+ " (typeNum, fromUnitNum, toUnitNum, dateTime)"
        		+ " VALUES(?, ?, ?, ?)";
        // try-with-resources closes the compiled statement even when the insert throws.
        try (SQLiteStatement stmt = db.compileStatement(sql)) {
            stmt.clearBindings();
            int i = 1;
            stmt.bindLong(i++, item.typeNum);
            stmt.bindLong(i++, item.fromUnitNum);
            stmt.bindLong(i++, item.toUnitNum);
            stmt.bindLong(i++, item.dateTime);
            stmt.executeInsert();
        }
    }
    
    /**
     * Compiles the statement once and rebinds it for each item; rows inserted before a failure
     * stay unless the caller wraps this in a transaction.
     */
    public static void insertItems(SQLiteDatabase db, ArrayList<DbConversionHistory> items) {
        String sql = "INSERT INTO " + TABLE_CONVERSIONHISTORY
        		+ " (typeNum, fromUnitNum, toUnitNum, dateTime)"
        		+ " VALUES(?, ?, ?, ?)";
        try (SQLiteStatement stmt = db.compileStatement(sql)) {
            for (int i = 0; i < items.size(); i++) {
                stmt.clearBindings();
            	DbConversionHistory item = items.get(i);
                int j = 1;
                stmt.bindLong(j++, item.typeNum);
                stmt.bindLong(j++, item.fromUnitNum);
                stmt.bindLong(j++, item.toUnitNum);
                stmt.bindLong(j++, item.dateTime);
                stmt.executeInsert();
            }
        }
    }
    
    /**
     * Only dateTime changes, which is the value getMostRecentItem and deleteOldestItem order by.
     */
    public static void updateItemDateTime(SQLiteDatabase db, int historyId, long dateTime) {
        String sql = "UPDATE " + TABLE_CONVERSIONHISTORY
        		+ " SET dateTime = ?"
        		+ " WHERE historyId = ?";
        try (SQLiteStatement stmt = db.compileStatement(sql)) {
            stmt.clearBindings();
            int i = 1;
            stmt.bindLong(i++, dateTime);
            stmt.bindLong(i++, historyId);
            stmt.executeUpdateDelete();
        }
    }
    
    /**
     * The id is an int, so concatenating it gives a plain number literal.
     */
    public static void deleteItem(SQLiteDatabase db, int historyId) {
        String sql = "DELETE FROM " + TABLE_CONVERSIONHISTORY
        		+ " WHERE historyId = " + String.valueOf(historyId);
        db.execSQL(sql);
    }

    public static void deleteItems(SQLiteDatabase db, ArrayList<Integer> historyIds) {
    	// An empty list returns without running any SQL.
    	if (historyIds.size() == 0) return;
        String sql = "DELETE FROM " + TABLE_CONVERSIONHISTORY
        		+ " WHERE historyId IN (" + TextUtils.join(",", historyIds) + ")";
        db.execSQL(sql);
    }

    /**
     * Removes the one row with the smallest dateTime, and does nothing on an empty table.
     */
    public static void deleteOldestItem(SQLiteDatabase db) {
        String sql = "DELETE FROM " + TABLE_CONVERSIONHISTORY
        		+ " WHERE historyId = (SELECT historyId FROM " + TABLE_CONVERSIONHISTORY + " ORDER BY dateTime ASC LIMIT 1)";
        db.execSQL(sql);
    }
}
