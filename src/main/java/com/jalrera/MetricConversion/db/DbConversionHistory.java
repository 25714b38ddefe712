/*
 * Plain record of one history entry: a type with its from and to units and a timestamp, filled
 * from JSON, where missing keys read as 0.
 */
package com.jalrera.MetricConversion.db;

import org.json.JSONObject;

public class DbConversionHistory {
	public int historyId;
	public int typeNum;
	public int fromUnitNum;
	public int toUnitNum;
	public long dateTime;
	
	public void initFromJSON(JSONObject o) {
    	historyId = o.optInt("historyId");
    	typeNum = o.optInt("typeNum");
    	fromUnitNum = o.optInt("fromUnitNum");
    	toUnitNum = o.optInt("toUnitNum");
    	dateTime = o.optLong("dateTime");
	}		

}
