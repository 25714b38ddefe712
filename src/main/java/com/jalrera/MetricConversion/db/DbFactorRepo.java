/*
 * Reads and writes rows of the Factors table, keyed by typeNum and unitNum, and maps each row to a
 * DbFactor holding factor, offset, exponent, premult and subUnit. Bulk loading first turns a JSON
 * array into DbFactor objects through DbFactor.initFromJSON, then writes them all through
 * insertItems with one compiled statement. Lookups run a parameterized query and pass the first
 * row to getItemFromQueryResult. The factor and offset decimals travel as text both ways, so
 * BigDecimal digits are rebuilt from strings rather than from doubles.
 */
package com.jalrera.MetricConversion.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the Factors table; every method works on the database it is given and opens
 * or closes nothing but its own cursors and statements.
 */
public class DbFactorRepo {
    public static final String TABLE_FACTORS = "Factors";

    /**
     * Returns the first row matching both keys, or null when the query finds none; the finally
     * block closes the cursor even on the early return.
     */
    public static DbFactor getItem(SQLiteDatabase db, int typeNum, int unitNum) {
        String query = "SELECT typeNum, unitNum, subUnit, factor, offset, exponent, premult FROM "
                + TABLE_FACTORS
                + " WHERE typeNum = ? AND unitNum = ?";
        Cursor c = db.rawQuery(query, new String[]{ Integer.toString(typeNum), Integer.toString(unitNum) });
        try {
            if (c!= null && c.moveToFirst()) {
                return getItemFromQueryResult(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    private static DbFactor getItemFromQueryResult(Cursor c) {
        // Yields null unless the cursor is open and positioned on a real row, so callers must move
        // the cursor before calling.
        if (c != null && !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast()) {
            DatabaseUtils.dumpCursorToString(c);

            DbFactor factor = new DbFactor();
            factor.typeNum = c.getInt(0);
            factor.unitNum = c.getInt(1);
            factor.subUnit = c.getInt(2);
            // Columns are read by position and follow the SELECT list order; a NULL factor or
            // offset column gives a null string, which makes the BigDecimal constructor throw.
            String sFactor = c.getString(3);
            factor.factor = new BigDecimal(sFactor);
            String sOffset = c.getString(4);
            factor.offset = new BigDecimal(sOffset);
            factor.exponent = c.getInt(5);
            factor.premult = c.getInt(6);

            return factor;
        } else {
            return null;
        }
    }

    /**
     * Every element is parsed before any insert, so a malformed element throws JSONException with
     * no rows written.
     */
    public static void insertItemsFromJSON(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
        ArrayList<DbFactor> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DbFactor factor = new DbFactor();
            factor.initFromJSON(jsonObject);

            items.add(factor);
        }
        insertItems(db, items);
    }

    public static void insertItems(SQLiteDatabase db, ArrayList<DbFactor> items) {
        String insert = "INSERT INTO " + TABLE_FACTORS + " ("
                + "typeNum"
                + ", unitNum"
                + ", factor"
                + ", exponent"
                + ", offset"
                + ", premult"
                + ", subUnit"
                + ") VALUES(?, ?, ?, ?, ?, ?, ?)";

        // One compiled statement serves every row and try-with-resources closes it; an empty list
        // compiles it and inserts nothing.
        try (final SQLiteStatement statement = db.compileStatement(insert)) {
            for (int i = 0; i < items.size(); i++) {
                // Bindings are cleared per row so no value from the previous item can carry over
                // if a bind below is ever dropped.
                statement.clearBindings();
                DbFactor factor = items.get(i);
                statement.bindLong(1, factor.typeNum);
                statement.bindLong(2, factor.unitNum);
                // toPlainString writes digits without exponent notation, e.g. a BigDecimal of 1E+3
                // is stored as "1000", which the reader turns back into an equal value.
                statement.bindString(3, factor.factor.toPlainString());
                statement.bindLong(4, factor.exponent);
                // Bind indexes follow the INSERT column list, not the SELECT order: exponent is
                // parameter 4 and offset parameter 5 here.
                statement.bindString(5, factor.offset.toPlainString());
                statement.bindLong(6, factor.premult);
                statement.bindLong(7, factor.subUnit);

                statement.executeInsert();
            }
        }
    }

    /**
     * Removes all rows but keeps the table itself.
     */
    public static void deleteAllItems(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_FACTORS);
    }
}
