/*
 * Holds one row of the Types table plus the fixed typeNum codes that other classes compare
 * against.
 */
package com.jalrera.MetricConversion.db;

import org.json.JSONObject;

public class DbType {
    /**
     * These codes are the values stored in typeNum; DbTypeRepo.getItems leaves out SPEED, NUMBER,
     * ASCII, BANDWIDTH, MEMORY and HEALTH.
     */
    public static final int TYPENUM_TEMPERATURE = 1;
    public static final int TYPENUM_LENGTH = 2;
    public static final int TYPENUM_AREA = 3;
    public static final int TYPENUM_VOLUME = 4;
    public static final int TYPENUM_WEIGHT = 5;
    public static final int TYPENUM_SPEED = 6;
    public static final int TYPENUM_TIME = 7;
    public static final int TYPENUM_NUMBER = 8;
    public static final int TYPENUM_ASCII = 9;
    public static final int TYPENUM_BANDWIDTH = 10;
    public static final int TYPENUM_MEMORY = 11;
    public static final int TYPENUM_CURRENCY = 12;
    public static final int TYPENUM_ANGLES = 13;
    public static final int TYPENUM_PRESSURE = 14;
    public static final int TYPENUM_POWER = 15;
    public static final int TYPENUM_HEALTH = 16;

    public int typeNum;
    public String typeName;
    public int pIndex;
    public int parentPIndex;

    public DbType() {}

    /**
     * Missing integer keys become 0; the JSON key "parent" fills parentPIndex, while the table
     * column is named parentPIndex.
     */
    public void initFromJSON(JSONObject jo) {
        typeNum = jo.optInt("typeNum");
        typeName = jo.optString("typeName");
        pIndex = jo.optInt("pIndex");
        parentPIndex = jo.optInt("parent");
    }
}
