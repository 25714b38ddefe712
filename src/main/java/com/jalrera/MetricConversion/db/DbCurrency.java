/*
 * One currency unit with its rate, parsed from JSON text into an exact BigDecimal.
 */
package com.jalrera.MetricConversion.db;

import java.math.BigDecimal;

import org.json.JSONObject;

public class DbCurrency {
	public int unitNum;
	public BigDecimal rate;
	
	public void initFromJSON(JSONObject o) {
		unitNum = o.optInt("unitNum");
		String tmp = o.optString("rate");
		rate = new BigDecimal(tmp);
	}		

}
