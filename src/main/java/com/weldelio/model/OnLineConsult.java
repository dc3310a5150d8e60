/*
 * Holds one online consultation record from JSON: the text, customer, times and client id, each
 * trimmed and "" when missing.
 */
package com.weldelio.model;

import org.json.JSONObject;

public class OnLineConsult {
	public int id;
	public String olcwords;
	public String olccustomer;
	public String olccreatetime;
	public String olclasttime;
	public String olcclientid;
	
	public OnLineConsult(JSONObject olcJson) {
		// A missing id becomes 0, not -1 as in the other models.
		id = olcJson.optInt("id", 0);
		olcwords = olcJson.optString("words", "").trim();
		olccustomer = olcJson.optString("customer", "").trim();
		olccreatetime = olcJson.optString("createtime", "").trim();
		olclasttime = olcJson.optString("lasttime", "").trim();
		olcclientid = olcJson.optString("clientid", "").trim();
	}
	
}
