/*
 * Wraps calls to the Sina Weibo API through the shared Weibo instance: posting a status with or
 * without a picture, reading the friends timeline and the user's profile, and starting the OAuth
 * login that opens the Web activity on the authorization page. Every request except
 * getFriendTimeline uses the singleton's stored access token; getFriendTimeline uses the Weibo
 * object passed in.
 */
package com.weldelio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.activity.Web;
import com.weibo.net.RequestToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SinaWeibo {
	public static final String CALLBACK_URL = SNS.SNS_SCHEMA + "sina" ;
	public static final String SINA_WEIBO = "sina" ;
	/**
	 * Resolved once when the class is first loaded, so the application context must already be
	 * available; a failure here surfaces as a class initialization error.
	 */
	public static final String SINA_WEIBO_NAME = DHotelApplication.getContext().getResources().getString(R.string.util_sina) ;
	/**
	 * 
	 * @param context
	 *            the application context
	 * @param source
	 * @param file
	 *            the pic path
	 * @param status 转发的内容
	 * @param lon 经度
	 * @param lat 纬度
	 * @see {@link Weibo}#request
	 * @return String(statuses/upload)
	 * @throws WeiboException
	 */
	public static String upload(Context context, String source,
			String file, String status, String lon, String lat) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("pic", file);
		bundle.add("status", status);
		// Coordinates are optional: a null or empty lon or lat is left out of the request rather
		// than sent blank.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String url = Weibo.SERVER + "statuses/upload.json";
		try {
			Weibo weibo = Weibo.getInstance();
			return weibo.request(context, url, bundle, "POST", weibo.getAccessToken());
		} catch (WeiboException e) {
			// Callers receive a new WeiboException that wraps the one thrown by the request.
			throw new WeiboException(e);
		}
	}

	public static String update(Context context, String source,
			String status, String lon, String lat) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String url = Weibo.SERVER + "statuses/update.json";
		Weibo weibo = Weibo.getInstance();
		return weibo.request(context, url, bundle, "POST", weibo.getAccessToken());
	}
	
	public static String getFriendTimeline(Context context, Weibo mWeibo)
			throws MalformedURLException, IOException, WeiboException {
		String url = Weibo.SERVER + "statuses/friends_timeline.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", Weibo.APP_KEY);
		String rlt = mWeibo.request(context, url, bundle, "GET", mWeibo.getAccessToken());
		return rlt;
	}

	/**
	 * Fetches a request token, then opens Web on the authorization page. The result returns to the
	 * activity under request code 11. The dialog is dismissed once the token is obtained or the
	 * request fails.
	 */
	public static void login(Activity context, boolean fromMain, ProgressDialog pro) {
		Weibo weibo = Weibo.getInstance();
		try {
			//获取授权requestToken
			RequestToken requestToken = weibo.getRequestToken(context, Weibo.APP_KEY, Weibo.APP_SECRET, CALLBACK_URL);
			Intent intent = new Intent(context,Web.class);
			if (fromMain) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("path", Weibo.URL_AUTHENTICATION + "?display=wap2.0&oauth_token="
							+ requestToken.getToken() + "&from=mobile");
			// The dialog is dismissed before the activity switch; on failure it is dismissed as
			// well and nothing is launched.
			if (pro != null) {
				pro.dismiss();
			}
			context.startActivityForResult(intent, 11);
		} catch (WeiboException e) {
			e.printStackTrace();
			if (pro != null) {
				pro.dismiss();
			}
		}
	}
	
	public static JSONObject show(Context context) throws WeiboException,
			JSONException {
		Weibo weibo = Weibo.getInstance();
		String url = Weibo.SERVER + "users/show.json";
		WeiboParameters parameters = new WeiboParameters();
		parameters.add("source", Weibo.APP_KEY);
		// Relies on the stored access token carrying a user_id parameter.
		parameters.add("user_id", weibo.getAccessToken().getParameter("user_id"));
		String result = weibo.request(context, url, parameters, "GET", weibo.getAccessToken());
		// nextValue is cast to JSONObject, so a response that parses as an array or a plain value
		// throws ClassCastException.
		JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
		return obj;
	}
}
