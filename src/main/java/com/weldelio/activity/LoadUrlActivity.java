/*
 * Shows a web page from the intent's "webViewUrl" in an in-app WebView, with "titlename" as the
 * header text; the go-home button closes the screen.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.weldelio.R;

/**
 * 内置链接: shows the page "webViewUrl" under the title "titlename"; links open in the same
 * WebView.
 */
public class LoadUrlActivity extends Activity implements View.OnClickListener{

	private WebView webView;
	private Button gohome_btn;
	private TextView title_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_url);
		String titlename=getIntent().getStringExtra("titlename");
		String webViewUrl=getIntent().getStringExtra("webViewUrl");
		// initView must run before the title and WebView are touched, since it assigns those
		// fields.
		initView();
		title_name.setText(titlename);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Loading the URL in the same view and returning true keeps link taps inside this WebView
		// instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With a null or empty URL nothing is loaded and the WebView stays blank.
		if(webViewUrl != null && !webViewUrl.equals("")){
			webView.loadUrl(webViewUrl);
		}
	}
	
	void initView() {
		webView = (WebView) findViewById(R.id.load_url_wv);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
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
}
