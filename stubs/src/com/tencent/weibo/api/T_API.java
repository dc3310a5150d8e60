// Stand-in for the Tencent weibo SDK's T_API (com.tencent.weibo.api), written from the app's callers.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import org.json.JSONObject;

/**
 * Posting API. The stand-in has no server: with a valid session a post succeeds and returns the
 * service's JSON reply (ret 0, msg "ok", data with the new id); without one it throws.
 */
public class T_API {
	private static long lastId = System.currentTimeMillis();

	private static synchronized long nextId() {
		return ++lastId;
	}

	/**
	 * format, clientip, jing and wei are ignored, so the coordinates go nowhere. The real call
	 * sends them to the service with the text.
	 */
	public String add(OAuth oauth, String format, String content, String clientip, String jing,
			String wei) throws Exception {
		return post(oauth, content);
	}

	/**
	 * picpath is ignored, so no picture is read or uploaded. The real call sends the image at that
	 * path with the post.
	 */
	public String add_pic(OAuth oauth, String format, String content, String clientip,
			String picpath) throws Exception {
		return post(oauth, content);
	}

	private String post(OAuth oauth, String content) throws Exception {
		if (!oauth.isSessionValid()) {
			throw new Exception("not signed in");
		}
		JSONObject data = new JSONObject();
		data.put("id", String.valueOf(nextId()));
		data.put("time", System.currentTimeMillis() / 1000);
		JSONObject result = new JSONObject();
		result.put("ret", 0);
		result.put("msg", "ok");
		result.put("errcode", 0);
		result.put("data", data);
		return result.toString();
	}
}
