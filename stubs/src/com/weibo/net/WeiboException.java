// Stand-in for the Sina weibo SDK's WeiboException (com.weibo.net), written from the app's callers.
package com.weibo.net;

/**
 * A failed weibo request.
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
