/*
 * Lets the user pick Sina or Tencent weibo for sharing. It copies the intent's favoritestype onto
 * the application object, where the later share screen reads it, and each button starts that
 * service's login flow with this activity as context.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.util.SinaWeibo;
import com.weldelio.util.TencentWeibo;

/**
 * 分享: picks Sina or Tencent weibo. The item itself was put on the application object by the
 * caller; favoritestype (1 商品, 2 促销, 3 文章) is handed on there too, where WeiboShareActivity
 * reads it. Each button starts that weibo's sign-in (Web, then WeiboShareActivity).
 */
public class Share extends Activity implements View.OnClickListener {

	private TextView title_name;
	private Button gohome_btn;
	private Button share_sina;
	private Button share_tencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_weibo);

		DHotelApplication dHotelApplication = (DHotelApplication) this.getApplication();
		// Written on every create, so a missing extra resets the shared value to 0 instead of
		// keeping a previous share's type.
		dHotelApplication.favoritestype = getIntent().getIntExtra("favoritestype", 0);

		title_name = (TextView) this.findViewById(R.id.title_name);
		title_name.setText(R.string.weibo_share_to);
		gohome_btn = (Button) this.findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		share_sina = (Button) this.findViewById(R.id.share_sina);
		share_sina.setOnClickListener(this);
		share_tencent = (Button) this.findViewById(R.id.share_tencent);
		share_tencent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			this.finish();
			break;
		case R.id.share_sina:
			// Share is not finished here, so it stays behind the sign-in screens; only the home
			// button closes it.
			SinaWeibo.login(this, false, null);
			break;
		case R.id.share_tencent:
			TencentWeibo.login(this, false, null);
			break;
		default:
			break;
		}
	}
}
