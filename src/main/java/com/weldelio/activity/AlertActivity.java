/*
 * Shows a full-screen, title-less screen with a pushed title and HTML-formatted content taken from
 * the starting intent; both of its buttons simply finish it.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldelio.R;

/**
 * 推送消息弹出框 (showlocation 1): shows the pushed title and HTML content; OK and cancel both
 * close it.
 */
public class AlertActivity extends Activity implements OnClickListener {

	private String title = "";
	private String content = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;

		Window myWindow = this.getWindow();
		// Passing the fullscreen flag as both value and mask turns on only that flag and hides the
		// status bar.
		myWindow.setFlags(flag, flag);

		setContentView(R.layout.alert_dialog);

		// A missing extra leaves the field at "", so Html.fromHtml below never receives null.
		if (getIntent().getStringExtra("title") != null) {
			title = getIntent().getStringExtra("title");
		}

		if (getIntent().getStringExtra("content") != null) {
			content = getIntent().getStringExtra("content");
		}

		findViewById(R.id.alert_dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.alert_dialog_btn_cancel).setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.alert_title);
		tv_title.setText(title);

		TextView tv_content = (TextView) findViewById(R.id.alert_content);
		// Tags in content are rendered as styled text instead of being shown literally.
		tv_content.setText(Html.fromHtml(content));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_dialog_btn_ok:
			finish();
			break;
		case R.id.alert_dialog_btn_cancel:
			finish();
			break;

		default:
			break;
		}
	}
}
