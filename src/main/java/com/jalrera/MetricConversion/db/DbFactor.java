/*
 * Holds one conversion factor for a type, unit and sub-unit, read from JSON. The factor and offset
 * are parsed from strings into BigDecimal, and missing integer keys become 0.
 */
package com.jalrera.MetricConversion.db;

import java.math.BigDecimal;

import org.json.JSONObject;

public class DbFactor {
	public int typeNum;
	public int unitNum;
	public int subUnit;
	public BigDecimal factor;
	public BigDecimal offset;
	public int exponent;
	public int premult;
	
	public void initFromJSON(JSONObject o) {
		typeNum = o.optInt("typeNum");
		unitNum = o.optInt("unitNum");
		subUnit = o.optInt("subUnit");
		String tmp = o.optString("factor");
		factor = new BigDecimal(tmp);
		tmp = o.optString("offset");
		offset = new BigDecimal(tmp);
		exponent = o.optInt("exponent");
		premult = o.optInt("premult");
	}		

}
