// Stand-in for the Tencent weibo SDK's User_API (com.tencent.weibo.api), written from the app's callers.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import org.json.JSONObject;

/**
 * User API. The stand-in answers info with a fixed profile of the signed-in user (sex 0 = not
 * given); without a session it throws.
 */
public class User_API {
	public String info(OAuth oauth, String format) throws Exception {
		if (!oauth.isSessionValid()) {
			throw new Exception("not signed in");
		}
		JSONObject data = new JSONObject();
		data.put("name", "user");
		data.put("nick", "user");
		data.put("sex", 0);
		JSONObject result = new JSONObject();
		result.put("ret", 0);
		result.put("msg", "ok");
		result.put("errcode", 0);
		result.put("data", data);
		return result.toString();
	}
}
