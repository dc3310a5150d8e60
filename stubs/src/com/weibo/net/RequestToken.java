// Stand-in for the Sina weibo SDK's RequestToken (com.weibo.net), written from the app's callers.
package com.weibo.net;

/**
 * The token a sign-in starts with; it goes into the authorize page address.
 */
public class RequestToken extends Token {
	public RequestToken(String token) {
		super(token);
	}
}
