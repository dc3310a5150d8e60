/*
 * Shows a server-supplied call list page in a WebView and lets that page dial numbers. onCreate
 * reads the product type from Configures and the server base from shared preferences, then loads
 * the URL that getUrl builds from that base and LogoActivity.tenantid. It hides the loading
 * overlay once the page finishes and registers a JavaScript bridge named "call". The bridge's
 * oneCall runs off the UI thread, so it posts the dialing step to mHandler, which was created on
 * the UI thread in this activity.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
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
import com.weldelio.model.Configures;
import com.weldelio.util.Utils;

public class CallHotlineActivity extends Activity implements View.OnClickListener{

	private Context context = this;
	private WebView webView;
	private Button gohome_btn;
	private int prodcuttype=0;
	private TextView title_name;
	private LinearLayout satr_loading_layout;
	/**
	 * Created during activity construction on the main thread, so runnables posted from the
	 * JavaScript bridge run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	String server;
	SharedPreferences mPreferences = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_hotline);
		prodcuttype = Configures.prodcuttype;
		mPreferences = getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
		// The stored value is used unchanged as a URL prefix, so it must end with a slash for
		// getUrl to join it with "app/getcalllists.do"; the default does.
		server = mPreferences.getString("server", "http://api.service.example/");
		String titlename=getIntent().getStringExtra("titlename");
		initView();
		title_name.setText(titlename);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.loadUrl(getUrl());
		if(webView!=null){
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					satr_loading_layout.setVisibility(View.GONE);
				}
			});
		}

		// Exposed to the page as "call": dials the given number
		webView.addJavascriptInterface(new Object(){
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void oneCall(final String arg)
			{
				mHandler.post(new Runnable() {
					public void run() {
						// Hyphens are stripped, so a page call with 400-123-4567 dials 4001234567.
						String numStr = arg.replace("-", "");
						Utils.getActionCall(context,numStr);
					}
				});
			}
		},"call");
	}
	
	
	void initView() {
		webView = (WebView) findViewById(R.id.wv_callhotline);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		// Product type 3 hides the home button, leaving no in-page way to finish this screen.
		if (prodcuttype==3) {
			gohome_btn.setVisibility(View.GONE);
		}
		title_name = (TextView) findViewById(R.id.title_name);
		satr_loading_layout = (LinearLayout) findViewById(R.id.satr_loading_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads server, so it gives a usable URL only after onCreate has loaded the preference.
	 */
	String getUrl() {
		return server + "app/getcalllists.do" + "?tenantid=" + LogoActivity.tenantid + "&systype=android";

	}
}
