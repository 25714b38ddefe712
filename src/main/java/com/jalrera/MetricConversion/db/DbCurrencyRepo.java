/*
 * Static SQLite helpers that read one currency rate by unit number and replace the whole rate
 * table. Rates are stored as plain decimal text and read back into BigDecimal, so values keep
 * their exact digits without passing through floating point.
 */
package com.jalrera.MetricConversion.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DbCurrencyRepo {
	public static final String TABLE_CURRENCIES = "Currencies";
	
    // ** various queries

    public static DbCurrency getItem(SQLiteDatabase db, int unitNum) {
        String sql = "SELECT unitNum, rate FROM " + TABLE_CURRENCIES
        		+ " WHERE unitNum = ?";
    	String[] args = new String[] {
			Integer.toString(unitNum),
		};
        DbCurrency result = null;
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

    private static DbCurrency getItemFromQueryResult(Cursor c) {
    	if ((c == null) || (c.isClosed()) || (c.isBeforeFirst()) || (c.isAfterLast())) return null;
		DbCurrency result = new DbCurrency();
		int i = 0;
		result.unitNum = c.getInt(i++);
		String tmp = c.getString(i++);
		// Parsing the stored text mirrors the toPlainString value written by insertItems.
		result.rate = new BigDecimal(tmp);
		return result;
    }

    // ** various execs
    
    // this should only be called after DbCurrencyRepo.deleteAllItems
    public static void insertItemsFromJSON(SQLiteDatabase db, JSONArray currencies) throws JSONException {
    	// Each JSON entry is parsed before anything is inserted, so a malformed entry throws
    	// before the table is touched.
    	ArrayList<DbCurrency> items = new ArrayList<DbCurrency>();
        for (int i = 0; i < currencies.length(); i++) {
        	DbCurrency item = new DbCurrency();
            item.initFromJSON(currencies.getJSONObject(i));
            items.add(item);
        }
    	insertItems(db, items);
    }

    // this should only be called after DbCurrencyRepo.deleteAllItems
    public static void insertItems(SQLiteDatabase db, ArrayList<DbCurrency> items) {
        String sql = "INSERT INTO " + TABLE_CURRENCIES
        		+ " (unitNum, rate)"
        		+ " VALUES(?, ?)";
        // One compiled statement is rebound for each item and closed afterwards by
        // try-with-resources.
        try (SQLiteStatement stmt = db.compileStatement(sql)) {
            for (int i = 0; i < items.size(); i++) {
                stmt.clearBindings();
            	DbCurrency item = items.get(i);
                int j = 1;
                stmt.bindLong(j++, item.unitNum);
                // toPlainString avoids exponent notation, so 1E+3 is stored as 1000.
                stmt.bindString(j++, item.rate.toPlainString());
                stmt.executeInsert();
            }
        }
    }

    public static void deleteAllItems(SQLiteDatabase db) {
        String sql = "DELETE FROM " + TABLE_CURRENCIES;
        db.execSQL(sql);
    }

}
