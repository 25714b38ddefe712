/*
 * Holds one row of the Units table, plus fixed unitNum codes for temperature scales and some
 * currencies. initFromJSON fills the fields from JSON, turns the isHard number into a boolean, and
 * gives a few currencies a default priority when none is supplied. DbUnitRepo lists units by
 * priority, so these defaults decide which currencies come first.
 */
package com.jalrera.MetricConversion.db;

import org.json.JSONObject;

public class DbUnit {
    // temperature units
    public static final int UNITNUM_CELSIUS = 1;
    public static final int UNITNUM_FAHRENHEIT = 2;
    public static final int UNITNUM_KELVIN = 3;
    public static final int UNITNUM_RANKINE = 4;
    public static final int UNITNUM_NEWTON = 5;
    public static final int UNITNUM_REAUMUR = 6;
    public static final int UNITNUM_ROMER = 7;
    public static final int UNITNUM_DELISLE = 8;

    // "new world" currencies
    public static final int UNITNUM_US_DOLLAR = 146;
    // "old world" currencies
    public static final int UNITNUM_EURO = 45;
    public static final int UNITNUM_BRITISH_POUND = 48;
    // "far east" currencies
    public static final int UNITNUM_JAPANESE_YEN = 70;
    public static final int UNITNUM_CHINESE_YUAN = 32;
    // cryptocurrencies
    public static final int UNITNUM_BITCOIN = 22;

    public int typeNum;
    public int unitNum;
    public String unitName;
    public String abbrevName;
    /**
     * True only when the source value is exactly 1.
     */
    public boolean isHard;
    public int priority;      // higher values are listed first
    public int pIndex;
    public int parentPIndex;

    public DbUnit() {}

    public void initFromJSON(JSONObject jo) {
        typeNum = jo.optInt("typeNum");
        unitNum = jo.optInt("unitNum");
        unitName = jo.optString("unitName");
        abbrevName = jo.optString("abbrevName");

        // optInt gives 0 for a missing key, so an absent isHard ends up false.
        int hard = jo.optInt("isHard");
        isHard = (hard == 1);

        // common currencies get a default priority when none is given
        priority = jo.optInt("priority");
        // A JSON priority of 0 counts the same as a missing one, e.g. typeNum 12 with unitNum 45
        // and no priority gets 98; the resulting order is dollar 100, pound 99, euro 98, yen 97,
        // yuan 96, and any other currency stays at 0.
        if (typeNum == DbType.TYPENUM_CURRENCY && priority == 0) {
            switch(unitNum) {
                case UNITNUM_US_DOLLAR:
                    priority = 100;
                    break;
                case UNITNUM_EURO:
                    priority = 98;
                    break;
                case UNITNUM_JAPANESE_YEN:
                    priority = 97;
                    break;
                case UNITNUM_BRITISH_POUND:
                    priority = 99;
                    break;
                case UNITNUM_CHINESE_YUAN:
                    priority = 96;
                    break;
            }
        }

        pIndex = jo.optInt("pIndex");
        // The JSON key "parent" fills parentPIndex; a missing key gives 0.
        parentPIndex = jo.optInt("parent");
    }
}
