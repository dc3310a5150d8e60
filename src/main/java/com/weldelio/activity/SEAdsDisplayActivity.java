/*
 * Shows a swipeable gallery of sales promotions loaded from the server, with the current
 * promotion's subject and intro text and a row of page dots. onCreate measures the display, starts
 * the list request and then binds the views. The network callbacks only fill mSalesPromotionLists
 * and post a message code; mHandler then builds the dots, the first page's text and the pager
 * adapter, or shows a tappable error text that retries. Page changes update pos and
 * mSalesPromotionList, which the store and share buttons read. Tapping a picture shows or hides
 * the button bar and intro.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.db.ProductService;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.SalesPromotionList;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 介绍促销的activity的类
 * 
 */
public class SEAdsDisplayActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Message codes handled by mHandler. The four values 0 to 3 are distinct, so one switch can
	 * tell list results from favourite results.
	 */
	private static final int STORE_FAIL = 2;
	protected static final int STORE_SUCCESS = 3;
	protected static final int GET_SALESPROMOTION_LIST_INFO_SUCCESS = 0;
	protected static final int GET_SALESPROMOTION_LIST_INFO_FAIL = 1;
	private Button ads_category, ads_store, ads_share;
	private TextView ads_title, ads_des, ads_error_text;
	private LinearLayout ads_intro, theme_loading_layout, pic_show;
	private ViewPager ads_vp;
	protected static final String TAG = "SEAdsDisplayActivity";
	/**
	 * pos is the index of the page shown and is kept in step with the pager by onPageSelected.
	 * width and height are filled by setDispaly.
	 */
	private int pos = 0, width, height;
	/**
	 * Whether the buttons and intro are showing. It starts false and each picture tap flips it.
	 */
	private Boolean isShow = false;
	/**
	 * Filled by the list callback and read by the adapter, the handler and the buttons. Pages,
	 * dots and list entries share the same indexes.
	 */
	private List<SalesPromotionList> mSalesPromotionLists = new ArrayList<SalesPromotionList>();
	/**
	 * Promotion on the current page. The share button hands it on.
	 */
	private SalesPromotionList mSalesPromotionList;
	private ImageView imageView;
	/**
	 * One dot per promotion, in page order.
	 */
	private ImageView[] imvs;
	private MyPagerAdapter myPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.se_ads_display);
		setDispaly();
		// The request starts before initView binds the views. Its result only touches views later,
		// through mHandler.
		getSalesPromotionList();
		initView();
		// Registered after initView because ads_vp is only found there.
		ads_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				ads_title.setText(mSalesPromotionLists.get(arg0).getSubject());
				ads_des.setText(mSalesPromotionLists.get(arg0).getIntro());
				mSalesPromotionList = mSalesPromotionLists.get(arg0);
				pos = arg0;
				// Highlights the selected dot and resets every other dot. With 3 items and page 1
				// selected, dot 1 gets circle_01 and dots 0 and 2 get circle_02.
				for (int i = 0; i < mSalesPromotionLists.size(); i++) {
					imvs[arg0].setBackgroundResource(R.drawable.circle_01);
					if (arg0 != i) {
						imvs[i].setBackgroundResource(R.drawable.circle_02);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the dot row. Removing the old views first keeps a retry from adding a second set.
	 * Dot 0 starts highlighted to match the first page.
	 */
	void initPicShow() {
		// 将点点加入到ViewGroup中
		pic_show.removeAllViews();
		imvs = new ImageView[mSalesPromotionLists.size()];
		for (int i = 0; i < mSalesPromotionLists.size(); i++) {
			imageView = new ImageView(SEAdsDisplayActivity.this);
			// Each dot is 10 by 10 pixels with padding of 40 horizontally and 20 vertically.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			imageView.setPadding(40, 20, 40, 20);
			imvs[i] = imageView;
			if (i == 0) {
				imvs[i].setBackgroundResource(R.drawable.circle_01);
			} else {
				imvs[i].setBackgroundResource(R.drawable.circle_02);
			}
			pic_show.addView(imageView);
		}
	}

	/**
	 * initView define the kinds of buttons,textview and so on
	 */
	void initView() {
		ads_category = (Button) findViewById(R.id.ads_category);
		ads_store = (Button) findViewById(R.id.ads_store);
		ads_share = (Button) findViewById(R.id.ads_share);
		ads_title = (TextView) findViewById(R.id.ads_title);
		ads_des = (TextView) findViewById(R.id.ads_des);
		ads_error_text = (TextView) findViewById(R.id.ads_error_text);
		ads_intro = (LinearLayout) findViewById(R.id.ads_intro);
		theme_loading_layout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		pic_show = (LinearLayout) findViewById(R.id.pic_show);
		ads_vp = (ViewPager) findViewById(R.id.ads_vp);
		ads_category.setOnClickListener(this);
		ads_store.setOnClickListener(this);
		ads_share.setOnClickListener(this);
		ads_error_text.setOnClickListener(this);
	}

	/***
	 * 使用ViewPager需要使用分PagerAdapter先定义ViewPager中使用的View，然后再使用ViewPager加载你所需要的View
	 * 
	 * 
	 */
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * Each page is a SmartImageView created when the pager asks for it and added directly to
		 * the pager. That view is also the key object, so isViewFromObject compares identity and
		 * destroyItem removes the same view.
		 */
		@Override
		public int getCount() {
			return mSalesPromotionLists.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			SmartImageView smartImageView = new SmartImageView(getApplicationContext());
			smartImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Integer defaultIcon = R.drawable.def_icon_m;
			// Gives the promotion's showpic value to WebImage, with def_icon_m as the default
			// drawable.
			smartImageView.setImage(new WebImage(mSalesPromotionLists.get(position).getShowpic()), defaultIcon);
			ViewPager viewPager = ((ViewPager) container);
			viewPager.addView(smartImageView);

			smartImageView.setOnClickListener(new View.OnClickListener() {
				// 点击图片时，显示或隐藏控件
				@Override
				public void onClick(View v) {
					// The four controls always change together, so isShow describes all of them.
					if (isShow) {
						ads_category.setVisibility(View.GONE);
						ads_store.setVisibility(View.GONE);
						ads_share.setVisibility(View.GONE);
						ads_intro.setVisibility(View.GONE);
						isShow = false;
					} else {
						ads_category.setVisibility(View.VISIBLE);
						ads_store.setVisibility(View.VISIBLE);
						ads_share.setVisibility(View.VISIBLE);
						ads_intro.setVisibility(View.VISIBLE);
						isShow = true;
					}
				}
			});
			return smartImageView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 封装成handler
	 */
	private Handler mHandler = new Handler() {
		// Created as an activity field, so it runs on the thread that built the activity, the main
		// thread. View changes requested from network callbacks therefore happen there.
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 列表加载成功
			case GET_SALESPROMOTION_LIST_INFO_SUCCESS:
				// Dots and text are set only when the list is non-empty. An empty reply still
				// installs an adapter with zero pages.
				if (mSalesPromotionLists.size() > 0) {
					initPicShow();
					ads_title.setText(mSalesPromotionLists.get(0).getSubject());
					ads_des.setText(mSalesPromotionLists.get(0).getIntro());
					mSalesPromotionList = mSalesPromotionLists.get(0);
				}
				// A new adapter on every success, so a retry replaces the old pages.
				myPagerAdapter = new MyPagerAdapter();
				theme_loading_layout.setVisibility(View.GONE);
				ads_vp.setAdapter(myPagerAdapter);
				ads_vp.setVisibility(View.VISIBLE);
				break;
			// Hides every control and shows the error text. Tapping that text retries through
			// onClick.
			case GET_SALESPROMOTION_LIST_INFO_FAIL:// 列表加载失败
				ads_category.setVisibility(View.GONE);
				ads_store.setVisibility(View.GONE);
				ads_share.setVisibility(View.GONE);
				ads_intro.setVisibility(View.GONE);
				ads_vp.setVisibility(View.GONE);
				theme_loading_layout.setVisibility(View.GONE);
				ads_error_text.setVisibility(View.VISIBLE);
				break;
			// 收藏失败
			case STORE_FAIL:
				Toast.makeText(SEAdsDisplayActivity.this, R.string.store_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			// 收藏成功
			case STORE_SUCCESS:
				Toast.makeText(SEAdsDisplayActivity.this, R.string.store_success, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	/****
	 * 查询列表
	 */
	private void getSalesPromotionList() {
		try {
			DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
			// Asks for page 1 with a page size of 15.
			dhotelrequestparams.put("curpage", "1");
			dhotelrequestparams.put("pagesize", "15");
			// The message defaults to the fail code. A response without "getactivelist", or one
			// that throws while parsing, sends it as the failure.
			final Message msg = new Message();
			msg.what = GET_SALESPROMOTION_LIST_INFO_FAIL;
			DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {
				public void onSuccess(final JSONObject jsonobject) {
					try {
						Utils.Log(TAG, jsonobject.toString());
						// Without this key the message keeps its fail code.
						if (jsonobject.has("getactivelist")) {
							String strBusiness = jsonobject
									.optString("getactivelist");
							Utils.Log(TAG, strBusiness);
							JSONArray jArray = new JSONArray(strBusiness);
							// The clear runs only after the JSON array string has parsed, so a
							// malformed value throws first and leaves the earlier list in place.
							mSalesPromotionLists.clear();
							for (int i = 0; i < jArray.length(); i++) {
								SalesPromotionList spl = new SalesPromotionList(
										jArray.getJSONObject(i));
								// Parsed entries replace those of an earlier reply.
								mSalesPromotionLists.add(spl);
							}
							// totalcount is only logged.
							String count = jsonobject.optString("totalcount");
							Utils.Log(TAG, count);
							msg.what = GET_SALESPROMOTION_LIST_INFO_SUCCESS;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs on every path, including exceptions, so the handler always hears
						// back once per reply.
						mHandler.sendEmptyMessage(msg.what);
					}
				}

				// A cached reply is handled exactly like a live one.
				public void onCacheSuccess(final JSONObject jsonobject) {
					this.onSuccess(jsonobject);
				}

				@Override
				public void onFailure(Throwable throwable) {
					Utils.Log(TAG, throwable.toString());
					msg.what = GET_SALESPROMOTION_LIST_INFO_FAIL;
					mHandler.sendEmptyMessage(msg.what);
				}
			};
			DHotelRestClient.post(this, "getactivelist",
					dhotelrequestparams, dhotelresponsehandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ads_category:// 分类
			Intent intent = new Intent(this, CategoryActivity.class);
			startActivity(intent);
			break;

		case R.id.ads_store:// 收藏
			// Looks up this promotion's id in the local favourites with type 2, the same type sent
			// by doStore and share. A value above 0 means it is already stored, and no request is
			// sent.
			int favid = ProductService.checkProductMyfavExist(Integer.parseInt(mSalesPromotionLists.get(pos).getId()), 2);
			if (favid > 0) {
				Toast.makeText(getApplicationContext(), R.string.store_ed,Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.store_ing, Toast.LENGTH_SHORT).show();
				doStore(Integer.parseInt(mSalesPromotionLists.get(pos).getId()));
			}
			break;

		case R.id.ads_share:// 分享
			// The promotion reaches the share screen through the application object rather than
			// the intent. Only the favourite type goes in as an extra.
			DHotelApplication dHotelApplication = (DHotelApplication) getApplication();
			dHotelApplication.mSalesPromotionList = mSalesPromotionList;
			Intent shareIntent = new Intent(this, Share.class);
			shareIntent.putExtra("favoritestype", 2);
			startActivity(shareIntent);

			break;
		// Retry: restores the loading layout, hides the error text and requests the list again.
		case R.id.ads_error_text:
			theme_loading_layout.setVisibility(View.VISIBLE);
			ads_error_text.setVisibility(View.GONE);
			getSalesPromotionList();

			break;

		}

	}

	/**
	 * 
	 * @param id
	 *            此商品的id
	 */
	private void doStore(final int id) {
		// Sends favourite type 2 for this product id. The message starts as STORE_FAIL and becomes
		// STORE_SUCCESS only after a "succeed" result.
		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		dHotelRequestParams.put("productid", String.valueOf(id));
		dHotelRequestParams.put("favoritestype", "2");
		final android.os.Message msg = new android.os.Message();
		msg.what = STORE_FAIL;
		// The promotion is taken when the store is tapped, so a swipe before the reply does not
		// move the favourite to another page.
		final SalesPromotionList stored = mSalesPromotionLists.get(pos);
		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {
			public void onSuccess(final JSONObject jsonobject) {
				try {
					Utils.Log(TAG, jsonobject.toString());
					if (jsonobject.has("savefavorite")) {
						JSONObject jObject = jsonobject.getJSONObject("savefavorite");

						String result = jObject.optString("result").trim();
						if (result != null && result.equals("succeed")) {
							// favoritesid falls back to 1 when the reply has none. It is stored on
							// the promotion before the local save.
							int favoritesid = jObject.optInt("favoritesid", 1);
							stored.setMyfavorite(favoritesid);
							// Saved locally so the next store tap finds it at
							// checkProductMyfavExist.
							ProductService.addSalesPromotion(stored);
							msg.what = STORE_SUCCESS;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sends STORE_SUCCESS or STORE_FAIL, whichever msg.what ended as, even if
					// parsing threw.
					mHandler.sendEmptyMessage(msg.what);
				}
			}

			public void onCacheSuccess(final JSONObject jsonobject) {
				this.onSuccess(jsonobject);
			}

			@Override
			public void onFailure(Throwable throwable) {
				// A transport failure always reports STORE_FAIL, because msg.what is never changed
				// on this path.
				mHandler.sendEmptyMessage(msg.what);
			}
		};
		// Without a network only a toast appears. No request is sent and the handler gets no
		// message.
		if (Utils.isNetWork(this)) {
			DHotelRestClient.post(this, "savefavorite", dHotelRequestParams, dHotelResponseHandler);
		} else {
			Toast.makeText(getApplicationContext(), R.string.net_store, 1000).show();
		}
	}

	/**
	 * Stores the screen size in pixels. When the width is 320 or less, both sides are multiplied
	 * by density and rounded up. For example, 320 by 480 at density 1.5 becomes 480 by 720.
	 */
	private void setDispaly() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		width = dm.widthPixels;
		height = dm.heightPixels;
		if (width <= 320) {
			width = (int) Math.ceil(width * density);
			height = (int) Math.ceil(height * density);
		}
	}
}
