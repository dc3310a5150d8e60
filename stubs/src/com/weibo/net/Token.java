// Stand-in for the Sina weibo SDK's Token (com.weibo.net), written from the app's callers.
package com.weibo.net;

import java.util.HashMap;
import java.util.Map;

/**
 * An OAuth token with its secret and the extra values the server sent with it (e.g. user_id).
 */
public class Token {
	private final String token;
	private final String secret;
	private final Map<String, String> parameters = new HashMap<String, String>();

	public Token(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	void setParameter(String key, String value) {
		parameters.put(key, value);
	}
}
