/*
 * Holds a message text and a URL, read from the msg and url keys of a JSON object, each trimmed
 * and defaulting to "" when absent.
 */
package com.weldelio.model;

import org.json.JSONObject;

public class SMSString {
	private String msg;
	private String durl;
	
	public SMSString(JSONObject jsonObject) {
		this.msg = jsonObject.optString("msg", "").trim();
		this.durl = jsonObject.optString("url", "").trim();
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

}
