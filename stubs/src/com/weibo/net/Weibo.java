// Stand-in for the Sina weibo SDK's Weibo (com.weibo.net), written from the app's callers.
package com.weibo.net;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Sina weibo client. The stand-in talks to no server: a sign-in hands out a request token,
 * is approved at once (the session then holds an access token) and its authorize page is a
 * data: page that sends the WebView straight on to the callback address given with the request
 * token. Requests with the session token answer like the service does (a post returns the new
 * status as JSON); without a session they fail.
 */
public class Weibo {
	public static String SERVER = "https://weibo.stand-in/2/";
	public static String APP_KEY = "YOUR_SINA_APP_KEY";
	public static String APP_SECRET = "YOUR_SINA_APP_SECRET";
	/** Authorize page of the pending sign-in; replaced by every getRequestToken. */
	public static String URL_AUTHENTICATION = authorizePage(null, null, null);

	private static final String USER_ID = "1000001";
	private static Weibo instance;

	private AccessToken accessToken = new AccessToken("");
	private long lastId = System.currentTimeMillis();

	private Weibo() {
	}

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * Starts a sign-in for the app key and returns its request token. The stand-in approves it at
	 * once and points URL_AUTHENTICATION at a page that redirects to callbackUrl with
	 * oauth_token and oauth_verifier.
	 */
	public synchronized RequestToken getRequestToken(Context context, String key, String secret,
			String callbackUrl) throws WeiboException {
		// Context, key and secret go unused here; under OAuth 1.0 a request token is fetched by a
		// request signed with the consumer key and secret.
		long n = ++lastId;
		RequestToken requestToken = new RequestToken("rt" + n);
		String verifier = "v" + n;
		URL_AUTHENTICATION = authorizePage(callbackUrl, requestToken.getToken(), verifier);
		// OAuth 1.0 grants an access token only when the approved request token and its verifier
		// are exchanged; the stub sets one here, before any page loads.
		AccessToken granted = new AccessToken("at" + n);
		granted.setParameter("user_id", USER_ID);
		accessToken = granted;
		return requestToken;
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			Token token) throws WeiboException {
		if (token == null || token.getToken() == null || token.getToken().length() == 0) {
			throw new WeiboException("not signed in");
		}
		try {
			JSONObject result = new JSONObject();
			if (url.endsWith("statuses/update.json") || url.endsWith("statuses/upload.json")) {
				result.put("id", nextId());
				result.put("text", params.getValue("status"));
				result.put("created_at", new java.util.Date().toString());
				result.put("user", new JSONObject().put("id", USER_ID));
			} else {
				throw new WeiboException("unknown request " + url);
			}
			return result.toString();
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	private synchronized long nextId() {
		return ++lastId;
	}

	/**
	 * A data: page that redirects to the callback; what the caller appends to the address ends up
	 * inside the trailing HTML comment.
	 */
	private static String authorizePage(String callbackUrl, String token, String verifier) {
		String html;
		if (callbackUrl == null) {
			html = "<p>No sign-in pending.</p>";
		} else {
			String target = callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
			html = "<script>location.replace(\"" + target + "\");</script>";
		}
		return "data:text/html;charset=utf-8," + Uri.encode(html + "<!--");
	}
}
