// Stand-in for the Sina weibo SDK's Token (com.weibo.net), written from the app's callers.
package com.weibo.net;

import java.util.HashMap;
import java.util.Map;

/**
 * An OAuth token and the extra values the server sent with it (e.g. user_id).
 */
public class Token {
	private final String token;
	private final Map<String, String> parameters = new HashMap<String, String>();

	public Token(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	void setParameter(String key, String value) {
		parameters.put(key, value);
	}
}
