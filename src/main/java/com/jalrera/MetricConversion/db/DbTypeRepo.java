/*
 * Reads and writes the Types table, mapping each row to a DbType. getItem fetches one type by
 * number, and getItems returns the list of types with a fixed set of type numbers filtered out.
 * Both pass each cursor row to getItemFromQueryResult, which reads columns by position. Bulk
 * loading parses a JSON array into DbType objects and inserts them through one compiled statement.
 */
package com.jalrera.MetricConversion.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbTypeRepo {
    public static final String TABLE_TYPES = "Types";

    /**
     * Unlike getItems this applies no exclusion list, so a type such as TYPENUM_SPEED can still be
     * fetched directly; returns null when the number is absent.
     */
    public static DbType getItem(SQLiteDatabase db, int typeNum) {
        String query = "SELECT typeNum, typeName, pIndex, parentPIndex FROM "
                + TABLE_TYPES
                + " WHERE typeNum = ?";

        Cursor c = db.rawQuery(query, new String[]{Integer.toString(typeNum)});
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
     * Skips six type numbers (6, 8, 9, 10, 11 and 16) and sorts by typeNum ascending, so the list
     * order is stable across calls.
     */
    public static ArrayList<DbType> getItems(SQLiteDatabase db) {
        String query = "SELECT typeNum, typeName, pIndex, parentPIndex FROM "
                + TABLE_TYPES
                + " WHERE typeNum NOT IN ("
                + String.valueOf(DbType.TYPENUM_SPEED)
                + "," + String.valueOf(DbType.TYPENUM_NUMBER)
                + "," + String.valueOf(DbType.TYPENUM_ASCII)
                + "," + String.valueOf(DbType.TYPENUM_BANDWIDTH)
                + "," + String.valueOf(DbType.TYPENUM_MEMORY)
                + "," + String.valueOf(DbType.TYPENUM_HEALTH)
                + ") AND (typeName != \"\")"
                + " ORDER BY typeNum";
        Cursor c = db.rawQuery(query, null);
        ArrayList<DbType> allTypes = new ArrayList<>();
        try {
            if (c != null && c.moveToFirst()) {
                // Walks at most getCount rows, stops early if the cursor runs past the end, and
                // advances after each row; an empty result returns an empty list, never null.
                for (int i = 0; i < c.getCount(); i++) {
                    if (c.isAfterLast()) {
                        break;
                    }
                    allTypes.add(getItemFromQueryResult(c));

                    c.moveToNext();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allTypes;
    }

    private static DbType getItemFromQueryResult(Cursor c) {
        // Gives null unless the cursor is open and positioned on a row; columns follow the SELECT
        // order.
        if (c != null && !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast()) {
            DbType item = new DbType();
            item.typeNum = c.getInt(0);
            item.typeName = c.getString(1);
            item.pIndex = c.getInt(2);
            item.parentPIndex = c.getInt(3);

            return item;
        } else {
            return null;
        }
    }

    /**
     * Parses every element first, so a bad element throws JSONException before any insert runs.
     */
    public static void insertItemsFromJSON(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
        ArrayList<DbType> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DbType sourceItem = new DbType();
            sourceItem.initFromJSON(jsonObject);

            items.add(sourceItem);
        }
        insertItems(db, items);
    }

    public static void insertItems(SQLiteDatabase db, ArrayList<DbType> items) {
        // Parameter order here is pIndex, parentPIndex, typeNum, typeName, which differs from the
        // SELECT column order.
        String insert = "INSERT INTO " + TABLE_TYPES + " ("
                + "pIndex"
                + ", parentPIndex"
                + ", typeNum"
                + ", typeName"
                + ") VALUES(?, ?, ?, ?)";

        try (final SQLiteStatement statement = db.compileStatement(insert)) {
            for (int i = 0; i < items.size(); i++) {
                statement.clearBindings();
                DbType item = items.get(i);

                statement.bindLong(1, item.pIndex);
                statement.bindLong(2, item.parentPIndex);
                statement.bindLong(3, item.typeNum);
                // bindString rejects a null typeName with IllegalArgumentException; objects built
                // by initFromJSON get a string from optString.
                statement.bindString(4, item.typeName);

                statement.executeInsert();
            }
        }
    }

    /**
     * Removes all rows but keeps the table.
     */
    public static void deleteAllItems(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_TYPES);
    }
}
