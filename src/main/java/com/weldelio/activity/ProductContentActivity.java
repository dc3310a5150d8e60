/*
 * Shows one product full-screen. The product id comes from the launching intent, a
 * "showproductinfo" request is posted, and the reply is turned into a ProductInfo that is cached
 * through ProductService and used to fill the title, the spec text and a paged image strip. The
 * network callbacks only set info and post a Message. The mHandler switch turns each message code
 * into the visible state: loading, error, no data, loaded or the result of storing a favorite.
 * When offline, an empty view with retry and settings buttons is shown; after returning from the
 * settings screen, onRestart schedules another load.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.db.ProductService;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.ProductInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.NetUtil;
import com.weldelio.util.StatEvent;
import com.weldelio.util.Utils;
import com.weldelio.view.ContentPageControlView;
import com.weldelio.view.ProductViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductContentActivity extends Activity implements View.OnClickListener {
	private static String TAG = "PRODUCTCONTENTACTIVITY";
	/**
	 * Message codes read by the mHandler switch; a seventh code, 1000, has no constant and toggles
	 * the overlay controls.
	 */
	private static final int PRODUCTCONTENT_ERROR = 0;
	private static final int PRODUCTCONTENT_COMPELETED = 1;
	private static final int PRODUCTCONTENT_AGAIN = 2;
	private static final int STORE_FAIL = 3;
	private static final int STORE_SUCCESS = 4;

	private Button refreshBtn;
	private Button setNetBtn;
	private TextView emtv;
	/**
	 * Index of the page marked as current when setData builds the page control; it starts at 0.
	 */
	public int pos = 0;
	private LinearLayout bottomLayout;
	private RelativeLayout rl_product_content;
	private View emptyView;
	private ProductViewGroup viewGroup;
	private ContentPageControlView pvm;
	private Button backBtn;
	private Button storeBtn;
	private Button shareBtn;
	private LinearLayout loadingLayout;
	private LinearLayout introLayout;
	private TextView title;
	private TextView des;
	private TextView price;
	private ImageButton imgMoreBtn;
	private int mWindowWidth;
	/**
	 * Created while the activity is constructed on the main thread, so all messages, including
	 * those posted from network callbacks, are handled where views may be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Delayed retries check the network again, since it may have dropped during the delay.
			case PRODUCTCONTENT_AGAIN:
				if (Utils.isNetWork(ProductContentActivity.this)) {
					loadingLayout.setVisibility(View.VISIBLE);
					getDetail(productid);
				} else {
					loadingLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;

			case PRODUCTCONTENT_ERROR:
				loadingLayout.setVisibility(View.GONE);
				backBtn.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.VISIBLE);
				break;

			case PRODUCTCONTENT_COMPELETED:
				loadingLayout.setVisibility(View.GONE);
				// info stays null when the reply lacks "showproductinfo" or holds an empty object,
				// yet the request still counts as completed, so this branch shows the no-data
				// state.
				if (info != null) {
					setData();
					backBtn.setVisibility(View.VISIBLE);
					storeBtn.setVisibility(View.VISIBLE);
					shareBtn.setVisibility(View.VISIBLE);
					introLayout.setVisibility(View.VISIBLE);
				} else {
					// 没有数据
					backBtn.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.VISIBLE);
					// With retry and settings hidden, the empty view shows only the no-data text,
					// because repeating the request would return the same reply.
					refreshBtn.setVisibility(View.GONE);
					setNetBtn.setVisibility(View.GONE);
					emtv.setText(R.string.nodata);
				}
				break;

			case STORE_FAIL:
				Toast.makeText(ProductContentActivity.this, R.string.store_fail,
						Toast.LENGTH_SHORT).show();
				break;

			case STORE_SUCCESS:
				Toast.makeText(ProductContentActivity.this,
						R.string.store_success, Toast.LENGTH_SHORT).show();
				break;

			// setData hands this handler to viewGroup, the only way the code 1000 can reach here
			// from outside this class.
			case 1000:
				setHide();
				break;
			default:
				break;
			}
		}
	};

	private ProductInfo info;
	/**
	 * Set when the user opens the wireless settings; onRestart reads it and clears it to decide
	 * whether to reload.
	 */
	private boolean flag = false;// 无网络重启标志
	private int productid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen(true);// 隐藏通知栏
		setContentView(R.layout.product_content);
		// A missing extra yields 0, which is still sent as the product id.
		productid = getIntent().getIntExtra("productid", 0);// 打开详细页面对应Id
		initview();
		getDetail(productid);
	}

	private void initview() {
		emptyView = findViewById(R.id.empty_view);
		refreshBtn = (Button) findViewById(R.id.refresh_net);
		setNetBtn = (Button) findViewById(R.id.set_net);
		emtv = (TextView) findViewById(R.id.nonet_text);
		refreshBtn.setOnClickListener(this);
		setNetBtn.setOnClickListener(this);

		rl_product_content = (RelativeLayout) findViewById(R.id.rl_product_content);
		rl_product_content.setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		introLayout = (LinearLayout) findViewById(R.id.intro);
		loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		title = (TextView) findViewById(R.id.title);
		imgMoreBtn = (ImageButton) findViewById(R.id.get_more_info);
		des = (TextView) findViewById(R.id.des);

		pvm = (ContentPageControlView) findViewById(R.id.pageControl);
		backBtn = (Button) findViewById(R.id.back);
		storeBtn = (Button) findViewById(R.id.store);
		shareBtn = (Button) findViewById(R.id.share);
		backBtn.setOnClickListener(this);
		storeBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		imgMoreBtn.setOnClickListener(this);
		viewGroup = (ProductViewGroup) findViewById(R.id.my_priview_group);
		mWindowWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	/**
	 * msg starts as PRODUCTCONTENT_ERROR, so a JSON exception or onFailure reports an error; only
	 * a fully parsed reply switches it to completed. One Message is created per call.
	 */
	private void getDetail(int productId) {
		DHotelRequestParams params = new DHotelRequestParams();
		params.put("productid", productId + "");

		// The view event is logged before the network check, so it is also recorded when offline.
		StatEvent.doStatEvent(getApplicationContext(), "sh",
				"VP01", "", String.valueOf(productId),
				Utils.Utf8URLencode(getResources().getString(
						R.string.look_detail)));
		final Message msg = new Message();
		msg.what = PRODUCTCONTENT_ERROR;

		DHotelResponseHandler mNetHandler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				// Cached replies go through the same parsing as live ones.
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {

				try {
					Utils.Log(TAG, response.toString());
					if (response.has("showproductinfo")) {
						JSONObject data = response
								.getJSONObject("showproductinfo");
						// An empty object is detected by its serialized form "{}", which leaves
						// info null and leads to the no-data state.
						if (!data.toString().equals("{}")) {
							info = new ProductInfo(data);
							ProductService.addProduct(info);
						}
					}
					msg.what = PRODUCTCONTENT_COMPELETED;

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Sent in finally so the loading view is always replaced, even after a parse
					// exception.
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				mHandler.sendMessage(msg);
			}
		};
		// Offline, no message is sent: the empty view and back button are shown directly.
		if (Utils.isNetWork(ProductContentActivity.this)) {
			DHotelRestClient.post(ProductContentActivity.this,
					"showproductinfo", params, mNetHandler);
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Requires info to be non-null. Each call appends one SmartImageView per image URL, showing
	 * def_icon_m until the image loads.
	 */
	public void setData() {
		title.setText(info.pname);

		des.setText(Html.fromHtml(info.spec));

		for (int i = 0; i < info.images.size(); i++) {
			String string = info.images.get(i);
			SmartImageView image = new SmartImageView(
					ProductContentActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Integer def = R.drawable.def_icon_m;
			image.setImage(new WebImage(string), def);

			viewGroup.addView(image);
		}
		// The count is taken from the group's children, so with three URLs and an empty group the
		// control gets 3 pages and marks page 0.
		pvm.setCount(viewGroup.getChildCount());
		pvm.generatePageControl(pos);
		viewGroup.setScrollToScreenCallback(pvm);
		viewGroup.setHandler(mHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fullScreen(false);
	}

	/**
	 * Whether all five views are hidden or shown depends only on introLayout, so they are assumed
	 * to share its visibility. Each view gets its own new animation before its visibility changes.
	 */
	public void setHide() {

		if (introLayout.getVisibility() == View.VISIBLE) {
			introLayout.startAnimation(outFadeAnimation());
			backBtn.startAnimation(outFadeAnimation());
			storeBtn.startAnimation(outFadeAnimation());
			shareBtn.startAnimation(outFadeAnimation());
			bottomLayout.startAnimation(outFadeAnimation());

			introLayout.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			storeBtn.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);

		} else {
			introLayout.startAnimation(inFadeAnimation());
			backBtn.startAnimation(inFadeAnimation());
			storeBtn.startAnimation(inFadeAnimation());
			shareBtn.startAnimation(inFadeAnimation());
			bottomLayout.startAnimation(inFadeAnimation());

			introLayout.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.VISIBLE);
			storeBtn.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Fades from 20% to full opacity over 600 ms, speeding up toward the end.
	 */
	public static Animation inFadeAnimation() {
		AlphaAnimation infade = new AlphaAnimation(0.2f, 1.0f);
		infade.setDuration(600);
		infade.setInterpolator(new AccelerateInterpolator());
		return infade;
	}

	/**
	 * Fades from full to 10% opacity over 600 ms; the caller then sets the view to GONE.
	 */
	public static Animation outFadeAnimation() {
		AlphaAnimation outfade = new AlphaAnimation(1.0f, 0.1f);
		outfade.setDuration(600);
		outfade.setInterpolator(new AccelerateInterpolator());
		return outfade;
	}
	
	/**
	 * Enabling sets FLAG_FULLSCREEN on the window attributes and adds FLAG_LAYOUT_NO_LIMITS;
	 * disabling clears both. onCreate enables it and onDestroy disables it.
	 */
	private void fullScreen(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_net:
			if (Utils.isNetWork(getApplicationContext())) {
				loadingLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				// The load itself runs from the handler one second later, after the network has
				// been checked again.
				mHandler.sendEmptyMessageDelayed(PRODUCTCONTENT_AGAIN, 1000);
			} else {
				Toast.makeText(getApplicationContext(), R.string.nonet, 1000)
						.show();
			}

			break;
		case R.id.set_net:
			// Toggled rather than set; onRestart resets it after using it.
			flag = !flag;// 点击查看标志 -重启之后清除此标志
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivityForResult(intent, 0);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.store:
			// A positive result means the product is already stored as a favorite type 1. The
			// store button is made visible only once info is loaded.
			int id = ProductService.checkProductMyfavExist(info.id, 1);
			if (id > 0) {
				Toast.makeText(getApplicationContext(), R.string.store_ed,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ProductContentActivity.this,
						R.string.store_ing, Toast.LENGTH_SHORT).show();
				doStore(info.id);
			}
			break;

		case R.id.share:
			// The product is passed through the application object; the intent carries only
			// favoritestype 1.
			DHotelApplication homeApplication = (DHotelApplication) getApplication();
			homeApplication.product = info;

			Intent intentShare = new Intent(ProductContentActivity.this,
					Share.class);
			intentShare.putExtra("favoritestype", 1);
			startActivity(intentShare);
			break;
		case R.id.rl_product_content:
			// Nothing opens until a product has loaded.
			if (info == null) {
				break;
			}
			Intent intentpro = new Intent(ProductContentActivity.this,
					ProductDetailsActivity.class);
			intentpro.putExtra("pname", info.pname);
			// This click opens the details screen with info.info, while get_more_info sends
			// info.detail under the same key.
			intentpro.putExtra("productdetail", info.info);
			startActivity(intentpro);
			break;
		case R.id.get_more_info:
			if (info == null) {
				break;
			}
			Intent intentProD = new Intent(ProductContentActivity.this,
					ProductDetailsActivity.class);
			intentProD.putExtra("pname", info.pname);
			intentProD.putExtra("productdetail", info.detail);
			startActivity(intentProD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Reloads only when nothing has loaded yet and the user is returning from the settings
		// screen opened by set_net.
		if (info == null) {

			if (flag) {
				flag = !flag;
				// The loading view replaces the empty view until the delayed PRODUCTCONTENT_AGAIN
				// message runs.
				loadingLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				backBtn.setVisibility(View.GONE);

				// firstRetry is a static NetUtil field, so its value outlives this activity and is
				// not reset anywhere in this class.
				if (NetUtil.firstRetry) {
					// NetUtil.firstRetry is true here, so this always sets it to false; the next retry then
					// takes the 5000 ms branch.
					NetUtil.firstRetry = !NetUtil.firstRetry;
					mHandler.sendEmptyMessageDelayed(PRODUCTCONTENT_AGAIN, 1000);
				} else {
					mHandler.sendEmptyMessageDelayed(PRODUCTCONTENT_AGAIN, 5000);
				}
			}
		}
	}

	/**
	 * msg starts as STORE_FAIL and becomes STORE_SUCCESS only when "savefavorite" holds a result
	 * of "succeed" after trimming.
	 */
	private void doStore(int productId) {
		DHotelRequestParams params = new DHotelRequestParams();
		params.put("productid", productId + "");
		params.put("favoritestype", "1");

		final Message msg = new Message();
		msg.what = STORE_FAIL;
		DHotelResponseHandler mNetHandler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Log.i("content", response.toString());
					if (response.has("savefavorite")) {
						JSONObject jObject = response
								.getJSONObject("savefavorite");
						String result = jObject.optString("result").trim();

						if ("succeed".equals(result)) {
							// optInt falls back to 1 when favoritesid is not a number; the new id
							// is also written to the local favorites record.
							if (jObject.has("favoritesid")) {
								info.myfavorite = jObject.optInt("favoritesid",
										1);
								ProductService.updateMyfav(info.id,
										info.myfavorite, 1);
							}
							// Success is reported even when favoritesid is missing, in which case
							// the local record is not updated.
							msg.what = STORE_SUCCESS;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				mHandler.sendMessage(msg);
			}
		};

		// Offline, only a toast is shown and no message is sent, after the "storing" toast already
		// appeared in onClick.
		if (Utils.isNetWork(ProductContentActivity.this)) {
			DHotelRestClient.post(ProductContentActivity.this, "savefavorite",
					params, mNetHandler);
		} else {
			Toast.makeText(getApplicationContext(), R.string.net_store,
					1000).show();
		}

	}
}
