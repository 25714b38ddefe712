/*
 * Reads and writes the ImpFactors table, whose rows give a factor for a specific from-unit to
 * to-unit pair inside one type. getItem looks up one pair and maps the first row into a
 * DbImpFactor through getItemFromQueryResult. Bulk loading parses a JSON array into DbImpFactor
 * objects with initFromJSON and writes them all through insertItems. The factor is kept as plain
 * decimal text and rebuilt as a BigDecimal when read.
 */
package com.jalrera.MetricConversion.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbImpFactorRepo {
    public static final String TABLE_IMPFACTORS = "ImpFactors";

    /**
     * Returns the first row for this exact direction or null; the pair is directional, so asking
     * for to-unit to from-unit looks for a separate row.
     */
    public static DbImpFactor getItem(SQLiteDatabase db, int typeNum, int fromUnitNum, int toUnitNum) {
        String query = "SELECT typeNum, fromUnitNum, toUnitNum, factor, exponent, power FROM "
                + TABLE_IMPFACTORS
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

    private static DbImpFactor getItemFromQueryResult(Cursor c) {
        // Gives null unless the cursor is open and sitting on a row.
        if (c != null && !c.isClosed() && !c.isBeforeFirst() && !c.isAfterLast()) {
            DbImpFactor item = new DbImpFactor();
            item.typeNum = c.getInt(0);
            item.fromUnitNum = c.getInt(1);
            item.toUnitNum = c.getInt(2);
            // The factor column is read as text, so a NULL value makes the BigDecimal constructor
            // throw.
            String sFactor = c.getString(3);
            item.factor = new BigDecimal(sFactor);
            item.exponent = c.getInt(4);
            item.power = c.getInt(5);

            return item;
        } else {
            return null;
        }
    }

    /**
     * All elements are parsed before the insert, so a malformed element throws JSONException
     * before anything is written.
     */
    public static void insertItemsFromJSON(SQLiteDatabase db, JSONArray jsonArray) throws JSONException {
        ArrayList<DbImpFactor> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DbImpFactor item = new DbImpFactor();
            item.initFromJSON(jsonObject);

            items.add(item);
        }
        insertItems(db, items);
    }

    public static void insertItems(SQLiteDatabase db, ArrayList<DbImpFactor> items) {
        String insert = "INSERT INTO " + TABLE_IMPFACTORS + " ("
                + "typeNum"
                + ", fromUnitNum"
                + ", toUnitNum"
                + ", factor"
                + ", exponent"
                + ", power"
                + ") VALUES(?, ?, ?, ?, ?, ?)";

        // A single compiled statement is rebound and executed once per item, then closed by
        // try-with-resources.
        try (final SQLiteStatement statement = db.compileStatement(insert)) {
            for (int i = 0; i < items.size(); i++) {
                statement.clearBindings();
                DbImpFactor item = items.get(i);
                statement.bindLong(1, item.typeNum);
                statement.bindLong(2, item.fromUnitNum);
                statement.bindLong(3, item.toUnitNum);
                // Stored without exponent notation, e.g. 2.5E-2 becomes "0.025", so reading it
                // back yields an equal BigDecimal.
                statement.bindString(4, item.factor.toPlainString());
                statement.bindLong(5, item.exponent);
                statement.bindLong(6, item.power);

                statement.executeInsert();
            }
        }
    }

    /**
     * Empties the table but does not drop it.
     */
    public static void deleteAllItems(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + TABLE_IMPFACTORS);
    }
}
