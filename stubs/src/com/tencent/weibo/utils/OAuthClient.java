// Stand-in for the Tencent weibo SDK's OAuthClient (com.tencent.weibo.utils), written from the app's callers.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

/**
 * The two OAuth steps against the Tencent weibo server. The stand-in has no server: each step
 * hands out a token at once, sets status 1 and puts the token reply in msg.
 */
public class OAuthClient {
	private static long lastId = System.currentTimeMillis();

	private static synchronized long nextId() {
		return ++lastId;
	}

	public OAuth requestToken(OAuth oauth, String callbackUrl) throws Exception {
		long n = nextId();
		oauth.setOauth_token("rt" + n);
		oauth.setMsg("oauth_token=rt" + n + "&oauth_token_secret=rs" + n
				+ "&oauth_callback_confirmed=true");
		oauth.setStatus(1);
		return oauth;
	}

	/**
	 * Swaps the request token and verifier (set on oauth from the callback) for an access token.
	 * Without them the step fails: status 2 and an exception.
	 */
	public OAuth accessToken(OAuth oauth) throws Exception {
		if (oauth.getOauth_token() == null || oauth.getOauth_token().length() == 0
				|| oauth.getOauth_verifier() == null || oauth.getOauth_verifier().length() == 0) {
			oauth.setStatus(2);
			throw new Exception("oauth_token or oauth_verifier missing");
		}
		long n = nextId();
		oauth.setOauth_token("at" + n);
		oauth.setMsg("oauth_token=at" + n + "&oauth_token_secret=as" + n + "&name=user" + n);
		oauth.setStatus(1);
		return oauth;
	}
}
