/*
 * Stores and finds favorite unit pairs in the Favorites table, each row keyed by its favoriteId
 * and matched on typeNum, fromUnitNum and toUnitNum. getItem queries by the unit triple and maps
 * the first row through getItemFromQueryResult into a DbFavorite. insertItem adds one row,
 * updateItemDateTime refreshes only the dateTime of an existing row, and the delete methods remove
 * rows by id.
 */
package com.jalrera.MetricConversion.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;

public class DbFavoriteRepo {
    public static final String TABLE_FAVORITES = "Favorites";

    /**
     * Returns the first favorite with this exact type and unit pair, or null if there is none;
     * swapping fromUnitNum and toUnitNum matches a different row.
     */
    public static DbFavorite getItem(SQLiteDatabase db, int typeNum, int fromUnitNum, int toUnitNum) {
        String query = "SELECT favoriteId, typeNum, fromUnitNum, toUnitNum, dateTime FROM "
                + TABLE_FAVORITES
                + " WHERE typeNum = ? AND fromUnitNum = ? AND toUnitNum = ?";
        Cursor c = db.rawQuery(query, new String[]{
                Integer.toString(typeNum), Integer.toString(fromUnitNum), Integer.toString(toUnitNum) });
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

    private static DbFavorite getItemFromQueryResult(Cursor c) {
        if (c != null && !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast()) {
            DbFavorite item = new DbFavorite();
            item.favoriteId = c.getInt(0);
            item.typeNum = c.getInt(1);
            item.fromUnitNum = c.getInt(2);
            item.toUnitNum = c.getInt(3);
            // dateTime is read as a long so values beyond the int range survive.
            item.dateTime = c.getLong(4);

            return item;
        } else {
            return null;
        }
    }

    /**
     * favoriteId is left out of the column list, so any value set on item.favoriteId is ignored by
     * this insert.
     */
    public static void insertItem(SQLiteDatabase db, DbFavorite item) {
        String insert = "INSERT INTO " + TABLE_FAVORITES + " ("
                + "typeNum"
                + ", fromUnitNum"
                + ", toUnitNum"
                + ", dateTime"
                + ") VALUES(?, ?, ?, ?)";

        try (final SQLiteStatement statement = db.compileStatement(insert)) {

            statement.clearBindings();
            statement.bindLong(1, item.typeNum);
            statement.bindLong(2, item.fromUnitNum);
            statement.bindLong(3, item.toUnitNum);
            statement.bindLong(4, item.dateTime);

            statement.executeInsert();
        }
    }

    /**
     * Changes only rows whose favoriteId matches; an unknown id updates nothing and raises no
     * error, since the affected-row count is not checked.
     */
    public static void updateItemDateTime(SQLiteDatabase db, int favoriteId, long dateTime) {
        String update = "UPDATE " + TABLE_FAVORITES + " SET dateTime = ?"
                + " WHERE favoriteId = ?";
        try (final SQLiteStatement statement = db.compileStatement(update)) {

            statement.clearBindings();
            statement.bindLong(1, dateTime);
            statement.bindLong(2, favoriteId);
            statement.executeUpdateDelete();
        }
    }

    /**
     * favoriteId is an int, so the concatenated SQL can only ever hold a number.
     */
    public static void deleteItem(SQLiteDatabase db, int favoriteId) {
        db.execSQL("DELETE FROM " + TABLE_FAVORITES +
                " WHERE favoriteId = " + String.valueOf(favoriteId));
    }

    public static void deleteItems(SQLiteDatabase db, ArrayList<Integer> ids) {
        // An empty list returns at once, so no statement runs.
        if (ids.size() == 0) {
            return;
        }
        // The ids are joined with commas, e.g. [3, 7, 9] gives "favoriteId IN (3,7,9)".
        db.execSQL("DELETE FROM " + TABLE_FAVORITES +
                " WHERE favoriteId IN (" + TextUtils.join(",", ids) + ")");
    }
}
