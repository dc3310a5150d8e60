// Stand-in for the Sina weibo SDK's AccessToken (com.weibo.net), written from the app's callers.
package com.weibo.net;

/**
 * The session token requests are signed with. An empty token means "not signed in".
 */
public class AccessToken extends Token {
	public AccessToken(String token) {
		super(token);
	}
}
