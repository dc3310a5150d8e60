/*
 * Shows a "more" menu page that the server renders in a WebView, and turns the page's item taps
 * into native screens. The page's script calls more.getMores through the JavaScript bridge, and
 * the call is posted to mHandler so that onItemClick routes on the numeric category on the main
 * thread. Some entries fetch data first. The share entry posts to "share" and opens the SMS
 * composer through mHandler. The update entry posts to "updateversion", may save a new server base
 * URL, and opens UpdateActivity. The server field is read only in onCreate, so a URL saved by
 * AppUpdate reaches getUrl only when the activity is created again.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.model.Configures;
import com.weldelio.model.SMSString;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreActity extends Activity {
	private static final String TAG = "MoreActity";
	/**
	 * Result codes that getSMSBody sends to mHandler.
	 */
	private static final int GETSMSFAIL = 0x01;
	protected static final int GETSMSSUCCESS = 0x02;
	private WebView mWebview;
	private Button right_btn;
	private Button goHomeButton;
	private LinearLayout satr_loading_layout;
	private TextView topTitle;
	/**
	 * Base URL for the menu page, read once in onCreate from the "DHotelService" preferences, with
	 * a default.
	 */
	String server;
	private SharedPreferences mPreferences = null;
	/**
	 * Copied from Configures in onCreate; case 11 of onItemClick branches on it.
	 */
	private int prodcuttype = 1;
	
	/**
	 * Set by getSMSBody's success callback before GETSMSSUCCESS is sent, and read by the handler
	 * when that code arrives.
	 */
	private SMSString smsString;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETSMSFAIL:
				Toast.makeText(getApplicationContext(), R.string.sms_error,
						Toast.LENGTH_SHORT).show();
				break;
			case GETSMSSUCCESS:
				// No recipient is given, so the composer opens with only the body filled.
				Intent it = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:"));
				it.putExtra("sms_body", smsString.getMsg());
				startActivity(it);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_info);
		mPreferences = getSharedPreferences("DHotelService",
				Context.MODE_PRIVATE);
		server = mPreferences.getString("server",
				"https://api.sh2.example/");
		initview();
		prodcuttype = Configures.prodcuttype;
		WebSettings ws = mWebview.getSettings();
		// JavaScript must be on for the page to call the "more" bridge registered below.
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebview.loadUrl(getUrl());
		if (mWebview != null) {
			// Once the page finishes loading, the loading layout is hidden and the WebView is
			// shown; the refresh button reverses this before each reload.
			mWebview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					mWebview.setVisibility(View.VISIBLE);
					satr_loading_layout.setVisibility(View.GONE);
				}
			});
		}
		// Bridge methods are invoked on a WebView-owned thread, not the UI thread, so the call is
		// posted to mHandler before it starts activities.
		mWebview.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void getMores(final String finalcat, final String category, final String title, final String cate, final String showtype, final String catlevel, final String weburl) {
				mHandler.post(new Runnable() {
					public void run() {
						onItemClick(finalcat, category, title, cate, showtype, catlevel, weburl);
					}
				});
			}
		}, "more");
	}

	String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(server);
		sb.append("app/getmores.do");
		sb.append("?tenantid=" + LogoActivity.tenantid);
		sb.append("&systype=android");
		SharedPreferences sp = getSharedPreferences("DHotel",
				Context.MODE_PRIVATE);
		sb.append("&clientid=" + sp.getString("uid", ""));
		try {
			PackageInfo pkInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			sb.append("&version=" + pkInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("&phone=" + LogoActivity.hotel_phone);
		return sb.toString();
	}

	
	private void initview() {
		mWebview = (WebView) findViewById(R.id.webview_details);
		goHomeButton = (Button) findViewById(R.id.gohome_btn);
		topTitle = (TextView) findViewById(R.id.title_name);
		topTitle.setText(getString(R.string.main_menu_more));
		satr_loading_layout = (LinearLayout) findViewById(R.id.satr_loading_layout);
		goHomeButton.setVisibility(View.GONE);
		mWebview.setVisibility(View.VISIBLE);
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.refresh);
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				satr_loading_layout.setVisibility(View.VISIBLE);
				mWebview.setVisibility(View.GONE);
				mWebview.loadUrl(getUrl());
			}
		});
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The category must be numeric or parseInt throws. Values with no case do nothing. Cases 8 and
	 * 9 also parse cate, showtype and catlevel, and case 9 also parses finalcat, so those must be
	 * numeric too.
	 */
	public void onItemClick(final String finalcat, final String category, String title, String cate, String showtype, String catlevel, String weburl) {
		switch (Integer.parseInt(category)) {

		case 4:
			getSMSBody();
			break;
		case 5:
			Intent intent8 = new Intent(this, BusinessActivity.class);
			intent8.putExtra("titlename", getString(R.string.business_info));
			startActivity(intent8);
			break;
		case 6:
			Intent intent9 = new Intent(this, MyfavActivity.class);
			startActivity(intent9);
			break;
		case 2:
			Utils.getMap(LogoActivity.latitude, LogoActivity.longitude, LogoActivity.map_keyword, this);
			break;
		case 1:
			Intent intent = new Intent(this, CallHotlineActivity.class);

			intent.putExtra("titlename", title);
			startActivity(intent);
			break;
		case 3:
			Intent intent2 = new Intent(this, MessageActivity.class);
			startActivity(intent2);
			break;

		case 10:
			Intent intent10 = new Intent();
			intent10.setClass(this, ViewFeedBackActivity.class);
			intent10.putExtra("titlename", title);
			startActivity(intent10);
			break;
		case 9:
			Intent intent11 = new Intent();
			intent11.putExtra("showtype", Integer.parseInt(showtype));
			intent11.putExtra("clevel", Integer.parseInt(catlevel));
			// A finalcat of "1" opens ArticlesListActivity and "0" opens ArticleCategoryActivity;
			// any other value leaves the intent with no target class.
			int mFinalcat = Integer.parseInt(finalcat);
			if (mFinalcat == 1) {
				intent11.setClass(this, ArticlesListActivity.class);
			} else if (mFinalcat == 0) {
				intent11.setClass(this, ArticleCategoryActivity.class);
			}
			intent11.putExtra("titlename", title);
			intent11.putExtra("cid", Integer.parseInt(cate));
			
			startActivity(intent11);
			break;
		case 8:
			// 功能一级导航，二级导航，传参
			Intent intent13 = new Intent();
			intent13.putExtra("cid", Integer.parseInt(cate));

			intent13.putExtra("titlename", title);

			intent13.putExtra("showtype", Integer.parseInt(showtype));
			intent13.putExtra("clevel", Integer.parseInt(catlevel));

			// finalcat "1" opens ProductsListActivity, and finalcat "0" with showtype "2" opens
			// the grid. Anything else, for example finalcat "0" with showtype "1", opens
			// CategoryActivity.
			if (Integer.parseInt(finalcat) == 1) {
				intent13.setClass(this, ProductsListActivity.class);
			} else if (Integer.parseInt(finalcat) == 0 && Integer.parseInt(showtype) == 2) {
				// 宫格
				intent13.setClass(this, CategoryForGridActivity.class);
			} else {
				intent13.setClass(this, CategoryActivity.class);
			}
			intent13.putExtra("titlename", title);

			startActivity(intent13);
			break;
		case 11:
			Intent maintent = new Intent();
			// Type 1 switches the main tab host to tab index 2 instead of starting an activity.
			// Types 2 and 3 open YewuActivity, and other values do nothing.
			if(prodcuttype == 1){
				MainActivity.mTabHost.setCurrentTab(2);
				
			}else if(prodcuttype ==2 || prodcuttype ==3){
				maintent.setClass(this, YewuActivity.class);
				maintent.putExtra("titlename", this.getResources().getString(R.string.business_show));
				startActivity(maintent);
			}

			break;
		case 12:
			// 跳到门店或地图
			Intent shopIntent = new Intent();
			// Only showtype "2" opens the map; "1", null and every other value open ShopActivity.
			if (showtype != null && showtype.equals(("1"))) {
				shopIntent.setClass(this, ShopActivity.class);
			} else if (showtype != null && showtype.equals("2")) {
				shopIntent.setClass(this, MyMapActivity.class);
			} else {
				shopIntent.setClass(this, ShopActivity.class);
			}

			startActivity(shopIntent);
			break;
		case 13:
			// Cases 13 to 19 reuse the view-click handlers with a null view, since none of those
			// handlers reads its argument.
			aboutUS(null);
			break;
		case 14:
			calltel(null);
			break;
		case 15:
			update(null);
			break;
		case 16:
			aboutdyd(null);
			break;
		case 17:
			helpwords(null);
			break;
		case 18:
			privacy(null);
			break;
		case 19:
			copyright(null);
			break;
		case 20:
			Intent webIntent = new Intent(this, LoadUrlActivity.class);
			webIntent.putExtra("titlename", title);
			webIntent.putExtra("webViewUrl", weburl);
			startActivity(webIntent);
			break;
		}
	}

	public void myfav(View view) {
		Intent intent = new Intent(this, MyfavActivity.class);
		startActivity(intent);
	}

	public void aboutUS(View view) {
		Intent intent = new Intent(this, AboutUS.class);
		startActivity(intent);

	}

	public void aboutdyd(View view) {
		Intent intent = new Intent(this, CompanyDetailsActivity.class);
		// The four handlers below all open CompanyDetailsActivity and differ only in the infotype
		// code (11 to 14) and the title they pass.
		intent.putExtra("infotype", 11);
		intent.putExtra("titlename", getResources().getString(R.string.about));
		startActivity(intent);
	}

	public void helpwords(View view) {
		Intent intent = new Intent(this, CompanyDetailsActivity.class);
		intent.putExtra("infotype", 12);
		intent.putExtra("titlename", getResources().getString(R.string.help));
		startActivity(intent);

	}

	public void privacy(View view) {
		Intent intent = new Intent(this, CompanyDetailsActivity.class);
		intent.putExtra("infotype", 13);
		intent.putExtra("titlename", getResources().getString(R.string.secrect));
		startActivity(intent);

	}

	public void copyright(View view) {
		Intent intent = new Intent(this, CompanyDetailsActivity.class);
		intent.putExtra("infotype", 14);
		intent.putExtra("titlename",
				getResources().getString(R.string.copyright));
		startActivity(intent);

	}

	public void calltel(View view) {

		// Dashes are stripped before dialing, so "12-34" becomes "1234".
		String phoneNum = LogoActivity.hotel_phone.replace("-", "");
		Utils.getActionCall(this, phoneNum);
	}

	public void deletecache(View view) {
		Toast.makeText(getApplicationContext(), "deletecache", Toast.LENGTH_SHORT).show();
	}

	public void update(View view) {

		Toast.makeText(getApplicationContext(), R.string.updating, Toast.LENGTH_SHORT).show();
		AppUpdate();
	}
	
	
	/**
	 * Posts "updateversion" with empty parameters. The response is acted on only when it holds an
	 * "updateversion" object; otherwise nothing is shown.
	 */
	public void AppUpdate() {
		DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
		DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

			public void onSuccess(JSONArray jsonArray) {
				Log.i(TAG, jsonArray.toString());
			}

			public void onSuccess(JSONObject jsonObject) {
				Log.i(TAG, jsonObject.toString());
				try {
					if (jsonObject.has("updateversion")) {
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("updateversion");
						String title = jsonObject2.optString("title", "");
						String content = jsonObject2.optString("memo", "");
						String apk_url = jsonObject2.optString("updateurl", "");
						boolean is_update = jsonObject2.optBoolean("updateflag",
								false);
						String server = jsonObject2.optString("server", "");

						// Only an https value replaces the base URL. It then updates both the rest
						// client's BASE_URL and the stored preference, and only when it differs
						// from the stored value.
						if (server != null && server.startsWith("https://")) {
							String curServer = mPreferences.getString("server",
									"");
							if (!curServer.equals(server)) {
								DHotelRestClient.BASE_URL = server;
								SharedPreferences.Editor editor = mPreferences.edit();
								editor.putString("server", server);
								editor.commit();
							}
						}

						String packagename = DHotelApplication.getContext()
								.getPackageName();
						// An update is offered only when the flag is true and the URL is
						// non-empty; every other combination shows the "no update" toast.
						if (is_update && apk_url != null && !apk_url.equals("")) {

							Intent intent = new Intent(DHotelApplication
									.getContext(), UpdateActivity.class);
							intent.putExtra("apkurl", apk_url);
							intent.putExtra("packagename", packagename);
							intent.putExtra("title", title);
							intent.putExtra("content", content);
							startActivity(intent);

						} else {
							Toast.makeText(
									DHotelApplication.getContext(),
									DHotelApplication.getContext().getString(
											R.string.app_name)
											+ getResources().getString(
													R.string.no_update),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// Any error while reading the JSON is printed, and the user gets no toast.
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable throwable) {
				Log.i(TAG, throwable.toString());
				Toast.makeText(
						DHotelApplication.getContext(),
						DHotelApplication.getContext().getString(
								R.string.app_name)
								+ getResources()
										.getString(R.string.update_fail),
						Toast.LENGTH_SHORT).show();
			}

		};

		DHotelRestClient.post(this, "updateversion", dhotelrequestparams,
				dhotelresponsehandler);

	}
	
	
	/**
	 * One Message is obtained up front and preset to GETSMSFAIL; onSuccess upgrades it to
	 * GETSMSSUCCESS only when the response has a "share" object. A network failure sends it
	 * unchanged, so every outcome posts to mHandler.
	 */
	private void getSMSBody() {
		final Message message = mHandler.obtainMessage();
		message.what = GETSMSFAIL;

		DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
		DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

			@Override
			public void onCacheSuccess(JSONObject jsonobject) {
				// A cached response goes through the same path as a fresh one.
				onSuccess(jsonobject);
			}

			@Override
			public void onFailure(Throwable throwable) {
				mHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(JSONObject jsonobject) {
				try {
					Utils.Log("MenuFor4SActivity", jsonobject.toString());
					if (jsonobject.has("share")) {
						JSONObject share = jsonobject
								.optJSONObject("share");
						smsString = new SMSString(share);
						message.what = GETSMSSUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sending from finally means the message goes out even when parsing throws,
					// and it then still carries the fail code.
					mHandler.sendMessage(message);
				}
			}

		};
		DHotelRestClient.post(this, "share", dhotelrequestparams,
				dhotelresponsehandler);
	}
}
