/*
 * Wraps the Tencent Weibo SDK for this app. login obtains an OAuth request token and opens the
 * authorize page in the Web activity. update, upload, upload1 and show then act on the shared
 * OAuth.getInstance() singleton, so they depend on it holding a usable token. update and upload
 * print and swallow exceptions, while upload1 and show let them reach the caller, and a blank post
 * text is replaced by the send_weibo string.
 */
package com.weldelio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.activity.Web;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.api.User_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Configuration;
import com.tencent.weibo.utils.OAuthClient;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TencentWeibo {

	/**
	 * Resolved once, when the class is first loaded, from the application context, so it keeps the
	 * string for the locale in effect at that moment.
	 */
	public static final String TENCENT_WEIBO_NAME = DHotelApplication
			.getContext().getResources().getString(R.string.util_tx);
	public static final String CALLBACK_URL = "ebusinessschema://tencent";
	public static final String TENCENT_WEIBO = "tencent";

	/**
	 * Requests an OAuth request token for CALLBACK_URL. On status 1 it opens the authorize page in
	 * Web; the result comes back under request code 22. The dialog is dismissed before the page
	 * opens, and again (a no-op then) once login returns, so a failed request closes it too.
	 */
	public static void login(Activity context, boolean from_dialog,ProgressDialog pro) {
		try {
			OAuth oauth = OAuth.getInstance();
			OAuthClient oauthClient = new OAuthClient();
			oauthClient.requestToken(oauth, CALLBACK_URL);

			if (oauth.getStatus() == 1) {
				String oauthToken = oauth.getOauth_token();
				String url="http://open.t.qq.com/cgi-bin/authorize?oauth_token="+oauthToken;


				Intent intent = new Intent(context, Web.class);
				if (from_dialog)
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("path", url);
				if(pro!=null){
					pro.dismiss();
				}
				context.startActivityForResult(intent, 22);
				
			} else
				System.out.println("Get Request Token failed!");

		} catch (Exception e) {
			e.printStackTrace();
		}
		if(pro!=null){
			pro.dismiss();
		}
	}

	public static void update(String content) {

		T_API t = new T_API();
		// "".equals lets a null content pass through unchanged to t.add, whereas upload and
		// upload1 call content.equals and need a non-null content.
		if("".equals(content))
		{
			content = DHotelApplication.getContext().getString(R.string.send_weibo);
		}

		try {
			// Configuration.wifiIp is passed as the client IP, and the reply text is only logged.
			String result = t.add(OAuth.getInstance(), "json", content,
					Configuration.wifiIp, "", "");
			Log.i("TencentWeibo", result);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void upload(String content,String path) {

		T_API t = new T_API();
		if(content.equals(""))
		{
			content = DHotelApplication.getContext().getString(R.string.send_weibo);
		}

		try {
			String result = t.add_pic(OAuth.getInstance(), "json", content,
					Configuration.wifiIp,path);


			Log.i("TencentWeibo", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as upload, but any exception from add_pic propagates, so the caller learns that the
	 * post failed.
	 */
	public static void upload1(String content,String path) throws Exception{

		T_API t = new T_API();
		if(content.equals(""))
		{
			content = DHotelApplication.getContext().getString(R.string.send_weibo);
		}

		
		String result = t.add_pic(OAuth.getInstance(), "json", content,
					Configuration.wifiIp,path);


		Log.i("TencentWeibo", result);

	}

	/**
	 * Fetches the current user's profile as JSON. nextValue returns whatever the text holds, so a
	 * reply that is not a JSON object makes the cast throw ClassCastException.
	 */
	public static JSONObject show() throws Exception {
		User_API user = new User_API();
		String result = user.info(OAuth.getInstance(), "json");
		JSONObject json = (JSONObject) new JSONTokener(result).nextValue();

		return json;
	}

	/**
	 * Maps the numeric sex field: 1 gives util_b, 2 gives util_g, and any other value, such as 0,
	 * gives util_noinput.
	 */
	public static String sex2gender(int i) {
		switch (i) {
		case 1:
			return DHotelApplication.getContext().getResources()
					.getString(R.string.util_b);
		case 2:
			return DHotelApplication.getContext().getResources()
					.getString(R.string.util_g);
		default:
			return DHotelApplication.getContext().getResources()
					.getString(R.string.util_noinput);
		}
	}
}
