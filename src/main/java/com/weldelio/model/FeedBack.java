/*
 * Parses one leave-word entry into the user's message, the shop's reply and the creation and
 * modification times, each trimmed and "" when absent.
 */
package com.weldelio.model;

import org.json.JSONObject;

/**
 * One "getleavewordlist" item. feedback is "" until the shop replies; the screens show the
 * "no reply" text themselves.
 */
public class FeedBack {
	private String memo;
	private String feedback;
	private String createtime;
	private String modifytime;
	
	/**
	 * Fields are assigned only here and have no setters, so an instance does not change after
	 * parsing.
	 */
	public FeedBack(JSONObject feedBackJson) {
		memo = feedBackJson.optString("memo", "").trim();
		feedback = feedBackJson.optString("feedback", "").trim();
		createtime = feedBackJson.optString("createtime", "").trim();
		modifytime = feedBackJson.optString("modifytime", "").trim();
	}

	public String getMemo() {
		return memo;
	}

	public String getFeedback() {
		return feedback;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getModifytime() {
		return modifytime;
	}
	
}
