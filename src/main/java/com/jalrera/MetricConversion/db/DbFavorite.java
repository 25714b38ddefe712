/*
 * Plain holder for one Favorites row, filled either from JSON or by DbFavoriteRepo from a cursor.
 */
package com.jalrera.MetricConversion.db;

import org.json.JSONObject;

public class DbFavorite {
    public int favoriteId;
    public int typeNum;
    public int fromUnitNum;
    public int toUnitNum;
    public long dateTime;

    public DbFavorite() {}

    /**
     * optInt and optLong give 0 for any missing or unparsable key instead of throwing.
     */
    public void initFromJSON(JSONObject jo) {
        favoriteId = jo.optInt("favoriteId");
        typeNum = jo.optInt("typeNum");
        fromUnitNum = jo.optInt("fromUnitNum");
        toUnitNum = jo.optInt("toUnitNum");
        dateTime = jo.optLong("dateTime");
    }

}
