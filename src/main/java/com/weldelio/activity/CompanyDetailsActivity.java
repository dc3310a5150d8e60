/*
 * Shows one block of content fetched from the showdydinfo service, with the infotype extra sent as
 * a request parameter. initView finds the views, shows the loading area and calls getDetails. Its
 * response handler hides loading and either fills the screen through show or reveals the
 * no-content text. show replaces the title with the item's name, shows the image only for infotype
 * 11 with a usable URL, and renders the info text as HTML. Back and goHome both close the screen.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.CompanyNews;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;

import org.json.JSONObject;

public class CompanyDetailsActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "CompanyDetailsActivity";
	private SmartImageView smartImageView;
	/** 横条栏 */
	private Button cancelButton;
	private Button rightButton;
	private Button myOrderNumButton;
	private TextView topTitle;
	/** 加载中提示图片栏 */
	private LinearLayout loadingLayout1;
	/**
	 * Set from the intent in initView before getDetails reads it, and checked again in show; it is
	 * -1 when the extra is absent.
	 */
	private int infotype = 0;
	public static final int COMPANY_INFO = 1;

	public static final int WANT_AD = 2;

	// infotype=3 说明是动态新闻
	public static final int COMPANY_NEWS = 3;
	public static final int CALL_ME = 4;
	public static final int JOIN_INFO = 5;
	private TextView tv_no;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题
		setContentView(R.layout.company_details);
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	/**
	 * Back closes the screen and returns true, so the event is consumed; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		infotype = getIntent().getIntExtra("infotype", -1);
		String titleName = getIntent().getStringExtra("titlename");
		loadingLayout1 = (LinearLayout) findViewById(R.id.theme_loading_layout);
		loadingLayout1.setVisibility(View.VISIBLE);
		tv_no = (TextView) findViewById(R.id.tv_no_content);
		tv = (TextView) findViewById(R.id.tv_company_details);
		smartImageView = (SmartImageView) findViewById(R.id.item_icon);
		cancelButton = (Button) findViewById(R.id.gohome_btn);
		topTitle = (TextView) findViewById(R.id.title_name);
		// The layout's default title stays when no titlename extra is given; show overwrites the
		// title once content arrives.
		if (titleName != null)
			topTitle.setText(titleName);
		rightButton = (Button) findViewById(R.id.right_btn);
		myOrderNumButton = (Button) findViewById(R.id.myordernum_btn);
		myOrderNumButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		// The request starts only after every view is found, because its callbacks touch
		// loadingLayout1, tv_no, tv and smartImageView.
		getDetails();
	}

	/**
	 * Posts the showdydinfo request. Success and cache hits share one path, while failure hides
	 * loading and shows the no-content text.
	 */
	public void getDetails() {
		try {
			DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
			dhotelrequestparams.put("industry", "sh");
			dhotelrequestparams.put("infotype", String.valueOf(infotype));

			DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

				@Override
				public void onCacheSuccess(JSONObject jsonobject) {
					onSuccess(jsonobject);
				}

				@Override
				public void onSuccess(JSONObject jsonobject) {
					try {
						Log.i(TAG, jsonobject.toString());
						// Loading is hidden before parsing, so it disappears even if parsing later
						// throws.
						loadingLayout1.setVisibility(View.GONE);
						// optJSONObject gives null when the value is not an object; null and an
						// empty object that prints as {} both count as no content.
						if (jsonobject.has("showdydinfo")) {
							JSONObject newsJson = jsonobject
									.optJSONObject("showdydinfo");
							if (newsJson == null
									|| newsJson.toString().equals("")
									|| newsJson.toString().equals("{}")) {
								tv_no.setVisibility(View.VISIBLE);
							} else {
								CompanyNews companyNews = new CompanyNews(
										newsJson);
								// 显示数据
								show(companyNews);

							}

						} else {
							tv_no.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable throwable) {
					loadingLayout1.setVisibility(View.GONE);
					tv_no.setVisibility(View.VISIBLE);

				}
			};
			DHotelRestClient.post(this, "showdydinfo", dhotelrequestparams,
					dhotelresponsehandler);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void show(CompanyNews companyNews) {
		// The title is set first, so even the no-content case shows the item's name.
		topTitle.setText(companyNews.getName());
		// Only both being empty strings means nothing to show; if one of them has content, that
		// part is still displayed.
		if (("").equals(companyNews.getIconUrl()) && ("").equals(companyNews.getInfo())) {
			tv_no.setVisibility(View.VISIBLE);
			return;
		}
		tv_no.setVisibility(View.GONE);
		// The image needs a URL that is not null, not empty and not the literal text null, and
		// infotype must be 11; otherwise the image view is hidden.
		if (companyNews.getIconUrl() != null
				&& !("").equals(companyNews.getIconUrl())
				&& !("null").equals(companyNews.getIconUrl())
				&& infotype == 11) {
			Integer defSrc = R.drawable.def_icon;
			smartImageView.setImage(new WebImage(companyNews.getIconUrl()),
					defSrc);
			smartImageView.setVisibility(View.VISIBLE);
		} else {
			smartImageView.setVisibility(View.GONE);
		}
		// Info is rendered as HTML, so tags in the response text become formatting.
		if (!("").equals(companyNews.getInfo())) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(Html.fromHtml(companyNews.getInfo()));
		} else {
			tv.setVisibility(View.GONE);
		}

		

	}

	/**
	 * Takes a View so it fits a click handler signature; it only closes the screen.
	 */
	public void goHome(View view) {
		finish();
	}

}
