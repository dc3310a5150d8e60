/*
 * Shows a server-hosted reservation page in a WebView and lets that page open the native
 * appointment form. onCreate reads the server base URL from preferences and builds the page URL
 * with getUrl. It also registers a JavaScript object named "reserve", whose reserveList call
 * starts AppointmentActivity with a title and category chosen by its argument.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelio.R;

/**
 * 支持跨HTML调用
 * 
 * 
 */
public class AppointmentFor4sActivity extends Activity {
	private Button gohome_btn;
	private WebView webView;
	private TextView title_name;
	private LinearLayout satr_loading_layout;
	private Context context = AppointmentFor4sActivity.this;
	private Handler mHandler = new Handler();
	String server;
	SharedPreferences mPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_hotline);
		// A saved "server" value takes precedence over the built-in default.
		mPreferences = getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
		server = mPreferences.getString("server", "http://api.appserver.example/");
		initView();
		title_name.setText("预约维修保养");
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.loadUrl(getUrl());
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// The loading layout stays visible until a page finishes loading.
					satr_loading_layout.setVisibility(View.GONE);
				}
			});
		}
		// 跨HTML回调
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void reserveList(final String arg) {
				// JavaScript interface methods are called on a WebView background thread, so the
				// intent is built and started on the main thread through mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						// "1" and "3" each set a title and pass the argument on as "cate". Any
						// other value still opens AppointmentActivity, but with no extras.
						if (arg.equals("1")) {
							intent.putExtra("titlename",
									getResources().getString(R.string.appa_form_1));
							intent.putExtra("cate", arg);

						} else if (arg.equals("3")) {
							intent.putExtra("titlename",
									getResources().getString(R.string.appa_form_2));
							intent.putExtra("cate", arg);
						}
						intent.setClass(getApplicationContext(), AppointmentActivity.class);
						startActivity(intent);
					}
				});
			}
		}, "reserve");
	}

	void initView() {
		webView = (WebView) findViewById(R.id.wv_callhotline);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setVisibility(View.GONE);
		title_name = (TextView) findViewById(R.id.title_name);
		satr_loading_layout = (LinearLayout) findViewById(R.id.satr_loading_layout);
	}

	String getUrl() {
		// server must end with a slash because the path is appended directly. With server S and
		// tenant T the result is S + "app/getreservehtml.do?tenantid=T&systype=android".
		String str = server + "app/getreservehtml.do";
		str += ("?tenantid=" + LogoActivity.tenantid);
		str += "&systype=android";
		return str;
	}
}
