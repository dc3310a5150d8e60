/*
 * Displays a product's HTML description that arrives in the starting intent, so no network request
 * is made. onCreate reads "pname" and "productdetail" from the extras, binds the views in
 * initView, then loads the HTML into a zoomable WebView and hides the loading layout straight
 * away. Tapping either the title bar or the right button closes the activity.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelio.R;

public class ProductDetailsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout	title_view;
	private TextView		title_name;
	private Button			gohome_btn;
	private Button			right_btn;
	private WebView			details_webview;
	private String			pname;
	private String			productdetail;
	private LinearLayout	theme_loading_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras; each string is null when its key is absent.
		pname = bundle.getString("pname");
		productdetail = bundle.getString("productdetail");

		initView();
		title_name.setText(pname);
		details_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		details_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		details_webview.getSettings().setBuiltInZoomControls(true);
		// With a null base URL, the HTML is rendered without a page address of its own.
		details_webview.loadDataWithBaseURL(null, productdetail, "text/html", "utf-8", null);
		theme_loading_layout.setVisibility(View.GONE);

	}

	/**
	 * 初始化视图控件
	 */
	void initView() {
		title_name = (TextView) findViewById(R.id.title_name);
		right_btn = (Button) findViewById(R.id.right_btn);
		// The right button is restyled as a close button, and the home button below is hidden.
		right_btn.setBackgroundResource(R.drawable.product_close_more_info);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(this);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setVisibility(View.GONE);
		details_webview = (WebView) findViewById(R.id.details_webview);
		title_view = (RelativeLayout) findViewById(R.id.title_view);
		title_view.setBackgroundResource(R.drawable.product_more_info_bar);
		title_view.setOnClickListener(this);
		theme_loading_layout = (LinearLayout) findViewById(R.id.theme_loading_layout);
	}

	@Override
	public void onClick(View v) {
		// The title bar and the right button both simply finish the activity.
		switch (v.getId()) {
			case R.id.title_view:
				finish();
				break;
			case R.id.right_btn:
				finish();
				break;
			default:
				break;
		}
	}

}
