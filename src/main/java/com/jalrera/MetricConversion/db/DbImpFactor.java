/*
 * Holds one ImpFactors row: a conversion factor for a specific from-unit/to-unit pair within a
 * type, with its exponent and power integers.
 */
package com.jalrera.MetricConversion.db;

import java.math.BigDecimal;

import org.json.JSONObject;

public class DbImpFactor {
        public int typeNum;
        public int fromUnitNum;
        public int toUnitNum;
        public BigDecimal factor;
        public int exponent;
        public int power;

        public void initFromJSON(JSONObject jo) {
            typeNum = jo.optInt("typeNum");
            fromUnitNum = jo.optInt("fromUnitNum");
            toUnitNum = jo.optInt("toUnitNum");
            // A missing or non-numeric "factor" value makes the BigDecimal constructor throw
            // NumberFormatException.
            String s = jo.optString("factor");
            factor = new BigDecimal(s);
            exponent = jo.optInt("exponent");
            power = jo.optInt("power");
        }

}
