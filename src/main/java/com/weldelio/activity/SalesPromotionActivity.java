/*
 * Shows a swipeable pager of promotion images fetched with the "getactivelist" request. onCreate
 * inflates the layout, records the screen size, binds the views and sends the request. The
 * response callback fills mSalesPromotionLists and passes only a success or failure code to
 * mHandler, which switches between the loading, content and no-data views and attaches the
 * adapter. Paging updates the title and the id held in flag, and tapping an image opens the detail
 * screen with that id. Tapping the no-data text repeats the request.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.SalesPromotionList;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.StatEvent;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesPromotionActivity extends Activity {

	/**
	 * Message codes read by mHandler: 0 means the list was parsed and 22 means failure; any other
	 * value is ignored.
	 */
	protected static final int GET_SALESPROMOTION_LIST_INFO_SUCCESS = 0;
	protected static final int GET_SALESPROMOTION_LIST_INFO_FAIL = 22;
	protected static final String TAG = "SalesPromotionActivity";
	private LinearLayout loadingLayout;
	private Button gohome_btn;
	private LinearLayout ll_layout;
	private ViewPager vp_pop;
	private MyPagerAdapter myPagerAdapter;
	private TextView tv_title_pop;
	private List<SalesPromotionList> mSalesPromotionLists = new ArrayList<SalesPromotionList>();
	private int width;
	private int height;
	private TextView no_data_text;
	private TextView title_name;
	/**
	 * Id of the promotion on the selected page; set from entry 0 after each load and on every page
	 * change, and sent as the "id" extra when an image is tapped.
	 */
	private String flag;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop);
		setDispaly();
		initView();
		getSalesPromotionList();
		// Kept hidden until a successful load with at least one entry makes it visible.
		ll_layout.setVisibility(View.GONE);
		vp_pop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The page position indexes the same list the adapter counts, so each page maps
				// directly to one entry.
				Utils.Log(TAG, mSalesPromotionLists.get(arg0).getIntro());
				flag = mSalesPromotionLists.get(arg0).getId();
				Utils.Log(TAG, flag);
				tv_title_pop.setText(mSalesPromotionLists.get(arg0).getSubject());
				String str = mSalesPromotionLists.get(arg0).getBegintime();
				str.split(" ");
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		no_data_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// handleMessage hides this again on both success and failure.
				loadingLayout.setVisibility(View.VISIBLE);
				getSalesPromotionList();
			}
		});
	}

	public void goHome(View v) {
		this.finish();
	}

	private void initView() {
		loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		vp_pop = (ViewPager) findViewById(R.id.vp_pop);
		myPagerAdapter = new MyPagerAdapter();
		tv_title_pop = (TextView) findViewById(R.id.tv_title_pop);
		no_data_text = (TextView) findViewById(R.id.none_data_text);
		title_name = (TextView)findViewById(R.id.title_name);
		// If the "titlename" extra is absent, getStringExtra returns null and the title shows
		// empty.
		title_name.setText(getIntent().getStringExtra("titlename"));
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setVisibility(View.GONE);
	}

	private void getSalesPromotionList() {
		try {
			DHotelRequestParams params = new DHotelRequestParams();
			// Asks for page 1 with up to 100 entries; no further page is requested, and totalcount
			// below is only logged.
			params.put("curpage", "1");
			params.put("pagesize", "100");
			StatEvent.doStatEvent(getApplicationContext(), "sh", "PT02", "", "",
					Utils.Utf8URLencode(getResources().getString(R.string.look_activity_list)));
			DHotelResponseHandler handler = new DHotelResponseHandler() {
				@Override
				public void onCacheSuccess(JSONObject result) {
					// Cached responses take exactly the same parse path as network responses.
					onSuccess(result);
				}

				@Override
				public void onSuccess(JSONObject result) {
					Message msg = new Message();
					// Starts as the failure code and becomes SUCCESS only after the whole array
					// parses. If the "getactivelist" key is missing, or parsing throws, the failure
					// is sent.
					msg.what = GET_SALESPROMOTION_LIST_INFO_FAIL;

					try {
						Utils.Log(TAG,result.toString());
						if (result.has("getactivelist")) {
							// optString yields the text form of the value, which is then parsed as
							// an array; a value that is not array text throws and the failure code
							// is sent.
							String getactivelist = result.optString("getactivelist");
							Utils.Log(TAG, getactivelist);
							JSONArray jArray = new JSONArray(getactivelist);
							// Each reply replaces the entries of an earlier one.
							mSalesPromotionLists.clear();
							// If element 3 of 3 fails to parse, the list keeps the first two
							// entries but the failure code is still sent, so the failure view is
							// shown.
							for (int i = 0; i < jArray.length(); i++) {
								SalesPromotionList spl = new SalesPromotionList(
										jArray.getJSONObject(i));
								mSalesPromotionLists.add(spl);
							}

							String totalcount = result.optString("totalcount");
							Utils.Log(TAG, totalcount);
							msg.what = GET_SALESPROMOTION_LIST_INFO_SUCCESS;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent on every path; the views are changed only inside mHandler, never in
					// this callback.
					mHandler.sendMessage(msg);

				}

				@Override
				public void onFailure(Throwable error) {
					Utils.Log(TAG, error.toString());
					Message msg = new Message();
					msg.what = GET_SALESPROMOTION_LIST_INFO_FAIL;
					mHandler.sendMessage(msg);
				}

			};
			DHotelRestClient.post(this, "getactivelist", params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, where
	 * touching views is allowed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SALESPROMOTION_LIST_INFO_SUCCESS:

				loadingLayout.setVisibility(View.GONE);

				if (mSalesPromotionLists != null && mSalesPromotionLists.size() > 0) {
					ll_layout.setVisibility(View.VISIBLE);
					vp_pop.setVisibility(View.VISIBLE);
					no_data_text.setVisibility(View.GONE);
					// Set again after each successful load, so the pager rebuilds its pages from
					// the refreshed list.
					vp_pop.setAdapter(myPagerAdapter);
					myPagerAdapter.notifyDataSetChanged();
					ll_layout.setVisibility(View.VISIBLE);
					// The pager starts at position 0 after setAdapter, so title and flag are taken
					// from entry 0 here rather than from onPageSelected.
					flag = mSalesPromotionLists.get(0).getId();
					String str = mSalesPromotionLists.get(0).getBegintime();
					str.split(" ");
					tv_title_pop.setText(mSalesPromotionLists.get(0).getSubject());
					Toast.makeText(getApplicationContext(), R.string.detail_info, Toast.LENGTH_LONG)
							.show();
				} else {
					ll_layout.setVisibility(View.GONE);
					no_data_text.setText(R.string.cfg_nodata);
					no_data_text.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), R.string.cfg_nodata, Toast.LENGTH_LONG)
							.show();
				}

				break;
			case GET_SALESPROMOTION_LIST_INFO_FAIL:
				loadingLayout.setVisibility(View.GONE);
				ll_layout.setVisibility(View.GONE);
				vp_pop.setVisibility(View.GONE);
				// The no-data text doubles as a retry control through its click listener in
				// onCreate.
				no_data_text.setText(R.string.load_fail);
				no_data_text.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), R.string.load_fail_net, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Builds one image page per list entry and keeps no views of its own; the pager holds them.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mSalesPromotionLists.size();
		}

		/**
		 * Removes the page view, which is the same object instantiateItem returned, matching the
		 * identity test in isViewFromObject.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			SmartImageView smartImage = new SmartImageView(getApplicationContext());
			Integer placeholder = R.drawable.def_icon;
			// Loads the entry's showpic image, showing def_icon until it arrives.
			WebImage wi = new WebImage(mSalesPromotionLists.get(arg1).getShowpic());
			smartImage.setImage(wi, placeholder);
			smartImage.setPadding(5, 5, 5, 5);
			((ViewPager) arg0).addView(smartImage);

			// The listener reads flag when clicked, not the position, so it sends the id of the
			// page that is selected at that moment.
			smartImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent salesPromotionDetail = new Intent(SalesPromotionActivity.this,SalesPromotionDetail.class);
					salesPromotionDetail.putExtra("id", flag);
					startActivity(salesPromotionDetail);
				}
			});
			return smartImage;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * Nothing is saved, and restoreState ignores its input, so page state does not carry over
		 * when the adapter is rebuilt.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * Stores the screen size in pixels in width and height.
	 */
	private void setDispaly() {
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		this.width = dm.widthPixels;
		this.height = dm.heightPixels;

		// Only narrow screens are scaled by density: a width of 320 and a height of 480 at density
		// 1.5 become 480 and 720, while a width of 720 is kept.
		if (width <= 320) {
			width = (int) Math.ceil(width * density);
			height = (int) Math.ceil(height * density);
		}

	}
}
