/*
 * Fetches one business-information record from the server and shows its image, name, HTML
 * description, phone and address. onCreate binds the views, then getBusinessContent posts the
 * request. The response callback builds the Shop and reports only a status code to mHandler, which
 * hides the loading layout and then either fills the views through setdata or shows the empty
 * view. The shop field is the shared state: calltel and goadd act only once it is set.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Shop;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import org.json.JSONObject;

public class AboutUS extends Activity {

	private static final int BUSI_COMPELETED = 81;
	private static final int BUSI_ERROE = 82;
	private static final String TAG = "AboutUS";
	private SmartImageView busiimg;
	private TextView businame;
	private TextView busicontent;
	private TextView busitel;
	private TextView busiadd;
	private Shop shop = null;
	private LinearLayout loading;
	private TextView emptyview;

	/**
	 * Runs on the thread that created the activity, so view updates happen here and not in the
	 * network callbacks; BUSI_COMPELETED with a null shop still ends in the empty view through
	 * setdata's else branch.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BUSI_COMPELETED:
				loading.setVisibility(View.GONE);
				setdata();
				break;
			case BUSI_ERROE:
				loading.setVisibility(View.GONE);
				emptyview.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.aboutus);
		initview();
		getBusinessContent();
	}

	private void setdata() {
		if (shop != null) {
			// Only the first image URL is used, and R.drawable.icon is passed with it as the
			// default image.
			if (!shop.getImgurls().isEmpty()) {
				Integer defaultImage = R.drawable.icon;
				busiimg.setImage(new WebImage(shop.getImgurls().get(0)),
						defaultImage);
			}
			businame.setText(shop.getName());
			// The description is parsed as HTML, so its markup shows as styled text rather than
			// raw tags.
			Spanned sp = Html.fromHtml(shop.getDescription());
			busicontent.setText(sp);
			busitel.setText(shop.getTelephone());
			busiadd.setText(shop.getAddress());
		} else {
			emptyview.setVisibility(View.VISIBLE);
		}
	}

	private void initview() {
		busiimg = (SmartImageView) findViewById(R.id.busi_img);
		businame = (TextView) findViewById(R.id.busi_name);
		busicontent = (TextView) findViewById(R.id.busi_content);
		busitel = (TextView) findViewById(R.id.busi_tel);
		busiadd = (TextView) findViewById(R.id.busi_add);
		emptyview = (TextView) findViewById(R.id.empty_view);
		loading = (LinearLayout) findViewById(R.id.theme_loading_layout);
		TextView titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(R.string.business_intro);
	}

	public void calltel(View v) {
		// shop stays null while loading and after a failure; a tap then does nothing.
		if (shop != null) {
			// Hyphens are dropped before dialing, so "123-456" is passed on as "123456".
			String phoneNum = shop.getTelephone().replace("-", "");
			Utils.getActionCall(this, phoneNum);
		}
	}

	public void goadd(View v) {
		if (shop != null) {
			Utils.getMap(shop.getLatitude(), shop.getLongitude(), shop.getAddress(),
					AboutUS.this);
		}
	}

	public void goHome(View v) {
		finish();
	}

	/**
	 * desc:商家介绍.
	 */
	public void getBusinessContent() {
		// Only the what field of this Message is used, as a status shared by the callbacks. It
		// starts as BUSI_ERROE and becomes BUSI_COMPELETED only when parsing ends without an
		// exception. Each callback sends a fresh empty message carrying that code.
		final Message message = new Message();
		message.what = BUSI_ERROE;
		DHotelRequestParams params = new DHotelRequestParams();

		params.put("infotypecode", "3"); // 公司介绍
		DHotelResponseHandler handler = new DHotelResponseHandler() {

			@Override
			public void onCacheSuccess(JSONObject response) {

				// A cached response takes the same path as a live one, so if both arrive the views
				// are filled once for each.
				onSuccess(response);

			}

			@Override
			public void onSuccess(JSONObject response) {

				try {
					Log.i(TAG, response.toString());
					if (response.has("getcorpinfodetail")) {
						JSONObject jna = response
								.getJSONObject("getcorpinfodetail");
						// An empty object leaves shop null, which the handler then shows as the
						// empty view.
						if (jna != null && !jna.toString().equals("")
								&& !jna.toString().equals("{}")) {
							shop = new Shop(jna, "11");
						}
					}

					message.what = BUSI_COMPELETED;
				} catch (Exception e) {

					e.printStackTrace();
					shop = null;
				} finally {
					mHandler.sendEmptyMessage(message.what);

				}

			}

			@Override
			public void onFailure(Throwable error) {

				mHandler.sendEmptyMessage(message.what);

			}
		};
		DHotelRestClient.post(AboutUS.this, "getcorpInfodetail", params,
				handler);

	}
}
