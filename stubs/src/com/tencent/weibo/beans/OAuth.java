// Stand-in for the Tencent weibo SDK's OAuth bean (com.tencent.weibo.beans), written from the app's callers.
package com.tencent.weibo.beans;

/**
 * OAuth state of the Tencent weibo session. status is 1 after a successful OAuthClient step;
 * msg holds the token reply of the last successful step ("oauth_token=...&oauth_token_secret=..."),
 * which the app stores and later puts back with setMsg. A session is valid while msg holds the
 * access-token reply (the request-token reply, which carries oauth_callback_confirmed, is none).
 */
public class OAuth {
	private static OAuth instance;

	private int status = 0;
	private String oauth_token = "";
	private String oauth_verifier = "";
	private String msg = "";

	public static synchronized OAuth getInstance() {
		if (instance == null) {
			instance = new OAuth();
		}
		return instance;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSessionValid() {
		return msg != null && msg.contains("oauth_token=") && !msg.contains("oauth_callback_confirmed");
	}
}
