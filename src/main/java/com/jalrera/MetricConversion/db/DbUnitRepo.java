/*
 * Reads and writes the Units table, mapping each row to a DbUnit. getItem fetches one unit by type
 * and unit number, and getItems lists a type's units, optionally only the hard ones, sorted by
 * descending priority. Both read rows through getItemFromQueryResult, which converts the stored
 * isHard number back to a boolean. Bulk loading runs each JSON object through DbUnit.initFromJSON,
 * so currency priority defaults are applied before the rows are written by insertItems.
 */
package com.jalrera.MetricConversion.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbUnitRepo {
    public static final String TABLE_UNITS = "Units";

    /**
     * Returns the first unit matching both numbers, or null if none; the cursor is closed in
     * finally even on the early return.
     */
    public static DbUnit getItem(SQLiteDatabase db, int typeNum, int unitNum) {
        String query = "SELECT typeNum, unitNum, unitName, abbrevName, isHard, priority, pIndex, parentPIndex FROM "
                + TABLE_UNITS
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

    /**
     * hardUnitsOnly adds an isHard = 1 filter; ORDER BY priority DESC puts, e.g., a priority-100
     * unit before a 99 one, while units with equal priority keep no defined order.
     */
    public static ArrayList<DbUnit> getItems(SQLiteDatabase db, int typeNum, boolean hardUnitsOnly) {
        String query = "SELECT typeNum, unitNum, unitName, abbrevName, isHard, priority, pIndex, parentPIndex FROM "
                + TABLE_UNITS
                + " WHERE typeNum = ?"
                + (hardUnitsOnly ? " AND isHard = 1" : "")
                + " ORDER BY priority DESC";
        Cursor c = db.rawQuery(query, new String[]{ Integer.toString(typeNum) });
        ArrayList<DbUnit> allItems = new ArrayList<>();
        try {
            if (c != null && c.moveToFirst()) {
                // Reads at most getCount rows, breaking if the cursor passes the end and moving to
                // the next row after each one; no match yields an empty list, never null.
                for (int i = 0; i < c.getCount(); i++) {
                    if (c.isAfterLast()) {
                        break;
                    }

                    allItems.add(getItemFromQueryResult(c));

                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allItems;
    }

    private static DbUnit getItemFromQueryResult(Cursor c) {
        // Gives null unless the cursor is open and on a row; column indexes match the SELECT list
        // order.
        if (c != null && !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast()) {
            DbUnit item = new DbUnit();
            item.typeNum = c.getInt(0);
            item.unitNum = c.getInt(1);
            item.unitName = c.getString(2);
            item.abbrevName = c.getString(3);

            // Only a stored 1 reads back as true, matching the 1/0 written by insertItems.
            int isHard = c.getInt(4);
            item.isHard = (isHard == 1);

            item.priority = c.getInt(5);
            item.pIndex = c.getInt(6);
            item.parentPIndex = c.getInt(7);

            return item;
        } else {
            return null;
        }
    }

    /**
     * All objects are parsed and given their priority defaults before any insert, so a malformed
     * element throws JSONException with nothing written.
     */
    public static void insertItemsFromJSON(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
        ArrayList<DbUnit> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DbUnit item = new DbUnit();
            item.initFromJSON(jsonObject);

            items.add(item);
        }
        insertItems(db, items);
    }

    public static void insertItems(SQLiteDatabase db, ArrayList<DbUnit> items) {
        String insert = "INSERT INTO " + TABLE_UNITS + " ("
                + "typeNum"
                + ", unitNum"
                + ", unitName"
                + ", abbrevName"
                + ", isHard"
                + ", priority"
                + ", pIndex"
                + ", parentPIndex"
                + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

        // One compiled statement is rebound for each item and closed by try-with-resources when
        // the loop ends.
        try (final SQLiteStatement statement = db.compileStatement(insert)) {
            for (int i = 0; i < items.size(); i++) {
                statement.clearBindings();
                DbUnit item = items.get(i);

                statement.bindLong(1, item.typeNum);
                statement.bindLong(2, item.unitNum);
                // bindString rejects a null name with IllegalArgumentException; names from
                // initFromJSON come from optString and are not null.
                statement.bindString(3, item.unitName);
                statement.bindString(4, item.abbrevName);
                // The boolean is stored as 1 or 0 so that the isHard = 1 filter in getItems
                // matches hard units.
                if (item.isHard) {
                    statement.bindLong(5, 1);
                } else {
                    statement.bindLong(5, 0);
                }
                statement.bindLong(6, item.priority);
                statement.bindLong(7, item.pIndex);
                statement.bindLong(8, item.parentPIndex);

                statement.executeInsert();
            }
        }
    }

    /**
     * Deletes every unit row while leaving the table in place.
     */
    public static void deleteAllItems(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_UNITS);
    }
}
