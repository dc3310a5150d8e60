/*
 * Shows the child categories of one category as pages of two-column grids that the user scrolls
 * sideways, and opens the next screen for a tapped category. onCreate reads the category id, level
 * and display types from the intent, builds the views, and calls getDetail. getDetail posts a
 * getcategorylist request whose handler appends parsed entries to datas and sends one message to
 * mHandler. mHandler then builds the pages through initdata, shows a no-data text, or shows an
 * error text. Each page is a GridView whose AppAdapter holds an eight-item slice of datas, and
 * onItemClick picks the next activity from the tapped entry's flags.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.model.CategoryInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;
import com.weldelio.view.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryForGridActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected static final String TAG = "CategoryForGridActivity";
	/**
	 * Items per grid page; AppAdapter cuts datas into slices of this size and initdata counts
	 * pages by it.
	 */
	public static final int APP_PAGE_SIZE = 8;
	/**
	 * Filled by the response handler in getDetail and read by mHandler and initdata; entries keep
	 * response order, so item n lands on page n / 8.
	 */
	private List<CategoryInfo> datas = new ArrayList<CategoryInfo>();
	private LinearLayout loadingLayout;
	private LinearLayout loading;
	private View emptyView;
	/**
	 * Sent as curpage in the request; the shown code leaves it at 1.
	 */
	private int page = 1;
	private ScrollLayout mScrollLayout;
	private TextView textView;
	private TextView emptytext;
	private int clevel;
	private int id; // 要查的分类ID
	private int showtype; // 展现形式 1 -- 表示列表展现，2 --表示宫格展现
	private ImageView arrimgr;
	private ImageView arrimgl;
	/**
	 * Read from the intent, then overwritten by onItemClick with the tapped entry's value before
	 * being passed on.
	 */
	private int productshowtype = 0;
	private RelativeLayout menu_rl;
	private Button gohome_btn;
	LinearLayout menu_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_scroll);
		Intent intent = getIntent();
		clevel = intent.getIntExtra("clevel", 0);
		id = intent.getIntExtra("cid", 0);
		showtype = intent.getIntExtra("showtype", 0);
		productshowtype = intent.getIntExtra("productshowtype", 0);
		// Views must be found before getDetail, because mHandler touches loading, menu_rl and
		// emptytext when its message arrives.
		initView();
		getDetail(id, clevel, CATEGORY_COMPELETED);
		// These run before any message is handled, because mHandler's messages are delivered on a
		// later turn of the main loop; even on the offline path, which sends its message at once,
		// the error branch later hides loading again.
		loading.setVisibility(View.VISIBLE);
		mScrollLayout.setVisibility(View.GONE);
	}

	private void initView() {
		loading = (LinearLayout) findViewById(R.id.theme_loading_layout);
		textView = (TextView) findViewById(R.id.title_name);
		mScrollLayout = (ScrollLayout) findViewById(R.id.menu_scrollLayout);
		menu_rl = (RelativeLayout) findViewById(R.id.menu_rl);
		emptytext = (TextView) findViewById(R.id.empty_text);
		arrimgr = (ImageView) findViewById(R.id.arrimg_r);
		arrimgl = (ImageView) findViewById(R.id.arrimg_l);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		// The title comes from the titlename extra, which onItemClick also sets for the next
		// screen.
		textView.setText(getIntent().getStringExtra("titlename"));
		// A from extra of 1 hides the home button; any other value, including a missing extra
		// (default 0), keeps it.
		if (getIntent().getIntExtra("from", 0) == 1) {
			gohome_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds every grid page from datas; mHandler calls it only when datas is non-empty.
	 */
	private void initdata() {
		mScrollLayout.removeAllViews();// 要先移出所有元素, 避免后面重复加元素;
		// The integer division happens before Math.ceil, so PageCount starts as size / 8 rounded
		// down and ends as the highest page index the loop uses. With 10 items it is 1 with
		// remainder 2, giving pages 0 and 1. With 5 items it is 0 with remainder 5, giving one
		// page.
		int PageCount = (int) Math.ceil(datas.size() / APP_PAGE_SIZE);
		if (PageCount == 0 && datas.size() > APP_PAGE_SIZE) {
			PageCount = 1;
		}
		// When the size divides exactly, the last page index is size / 8 - 1, replacing the
		// rounded-down value: 16 items give index 1 (two pages), 8 items give index 0 (one page).
		int pagesize = datas.size() % APP_PAGE_SIZE;
		if (pagesize == 0) {
			PageCount = datas.size() / APP_PAGE_SIZE - 1;
		}

		android.widget.LinearLayout.LayoutParams vlp = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		vlp.topMargin = 20;
		// The bound is inclusive because PageCount is an index, so PageCount + 1 pages are
		// created.
		for (int i = 0; i <= PageCount; i++) {
			GridView appPage = new GridView(this);
			// Adapter i holds items 8*i to 8*i+7. Every page shares this listener, which reads the
			// item from whichever grid was tapped.
			appPage.setAdapter(new AppAdapter(this, datas, i));
			appPage.setNumColumns(2);
			appPage.setVerticalSpacing(35);
			appPage.setHorizontalSpacing(25);
			appPage.setOnItemClickListener(this);
			// Each grid gets its own wrapper LinearLayout, so each child of mScrollLayout is one
			// page.
			LinearLayout linear = new LinearLayout(this);
			linear.addView(appPage, vlp);
			mScrollLayout.addView(linear);
		}

		// Arrows and the scroll hint appear only when there is
		// more than one page.
		if (datas.size() > APP_PAGE_SIZE) {
			arrimgr.setVisibility(View.VISIBLE);
			arrimgl.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(),
					R.string.cfg_scroll, 1000).show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	/**
	 * Builds the request from page and the given category id and level. It then either posts it
	 * or, when offline, sends the failure message straight away. The message's what is the
	 * caller's code only after the list parses, otherwise ADVFAIL.
	 */
	private void getDetail(int id, int clevel, final int what) {
		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		dHotelRequestParams.put("curpage", String.valueOf(page));
		dHotelRequestParams.put("pagesize", "1000");
		dHotelRequestParams.put("catid", String.valueOf(id));
		dHotelRequestParams.put("catlevel",String.valueOf(clevel));

		// The message starts as ADVFAIL and becomes `what` only after the list parses, so a failed
		// load reaches the handler's error branch.
		final Message msg = new Message();
		msg.what = ADVFAIL;
		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				// Cached responses take the same parsing path, so a cache hit appends its entries
				// to datas just as a network reply does.
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Utils.Log(TAG, response.toString());
					// A response without getcategorylist still counts as success and adds nothing;
					// if datas is empty, mHandler then shows the no-data text.
					if (response.has("getcategorylist")) {
						JSONArray jna = response.getJSONArray("getcategorylist");
						for (int i = 0; i < jna.length(); i++) {
							JSONObject jso = jna.getJSONObject(i);
							CategoryInfo categoryInfo = new CategoryInfo(jso);
							datas.add(categoryInfo);
						}
					}
					msg.what = what;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				mHandler.sendMessage(msg);
			}
		};
		if (!Utils.isNetWork(this)) {
			// these views are optional in this layout
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// The handler's error branch hides the loading view and shows the error text.
			mHandler.sendMessage(msg);
		} else {
			DHotelRestClient.post(this, "getcategorylist", dHotelRequestParams, dHotelResponseHandler);
		}
	}

	/**
	 * Codes that mHandler switches on: onCreate passes CATEGORY_COMPELETED as the success code,
	 * and ADVFAIL is the preset failure code.
	 */
	private static final int CATEGORY_COMPELETED = 1;
	private static final int CATEGORY_ERROR = 3;
	private static final int ADVFAIL = 18;
	/**
	 * Created on the main thread while the activity is constructed, so its messages are handled
	 * there even when getDetail's callbacks send them.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CATEGORY_COMPELETED:
				// Drops any other queued message with this code, so only this one drives the
				// screen.
				mHandler.removeMessages(CATEGORY_COMPELETED);
				// An empty list after a successful load shows cfg_nodata and hides the menu area
				// instead of showing an empty grid.
				if (!datas.isEmpty()) {
					Utils.Log("test", "datas.size = " + datas.size());
					initdata();
					loading.setVisibility(View.GONE);
					mScrollLayout.setVisibility(View.VISIBLE);
				} else {
					emptytext.setText(R.string.cfg_nodata);
					menu_rl.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					emptytext.setVisibility(View.VISIBLE);
				}
				break;
			case ADVFAIL:
				mHandler.removeMessages(ADVFAIL);
				loading.setVisibility(View.GONE);
				menu_rl.setVisibility(View.GONE);
				emptytext.setText(R.string.cfg_getdata_error);
				emptytext.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * Opens the screen for the tapped category and passes the same extras onCreate reads, so a
	 * nested CategoryForGridActivity behaves the same way.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the tapped page's AppAdapter, so position counts within that page's
		// slice, not within datas.
		CategoryInfo info = (CategoryInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		int catlevel = info.clevel;
		int nextshowtype = info.showtype;
		int finalcat = info.isFinal;
		productshowtype = info.productshowtype;
		intent.putExtra("productshowtype", productshowtype);
		intent.putExtra("cid", info.cid);
		intent.putExtra("titlename", info.name);
		intent.putExtra("showtype", nextshowtype);
		intent.putExtra("clevel", catlevel);
		// isFinal 1 goes to the product list. isFinal 0 with showtype 2 opens another grid of this
		// class. Everything else, such as isFinal 0 with showtype 1, goes to CategoryActivity.
		if (finalcat == 1) {
			intent.setClass(this, ProductsListActivity.class);
		} else if (finalcat == 0 && nextshowtype == 2) {
			intent.setClass(this, CategoryForGridActivity.class);
		} else {
			intent.setClass(this, CategoryActivity.class);
		}
		intent.putExtra("titlename", info.name);
		startActivity(intent);
	}

	/**
	 * Adapter for one page; it copies its slice at construction, so later changes to datas reach a
	 * page only when initdata rebuilds it.
	 */
	public class AppAdapter extends BaseAdapter {

		private Context mContext;

		private List<CategoryInfo> mList;

		public AppAdapter(Context context, List<CategoryInfo> list, int page) {
			mContext = context;
			mList = new ArrayList<CategoryInfo>();
			// Copies indices from 8*page up to but not including 8*page+8, stopping at the list's
			// end; with 10 items, page 1 gets indices 8 and 9.
			for (int i = APP_PAGE_SIZE * page, j = APP_PAGE_SIZE * page
					+ APP_PAGE_SIZE; i < list.size() && i < j; i++) {
				mList.add(list.get(i));
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids repeat across pages.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppItem appItem = null;
			// A new row is inflated only when no recycled view is given; the AppItem stored in the
			// tag saves the findViewById lookup on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.category_product_item, null);
				appItem = new AppItem();
				appItem.name_category_product_item = (TextView) convertView
						.findViewById(R.id.name_category_product_item);
				convertView.setTag(appItem);
			} else {
				appItem = (AppItem) convertView.getTag();
			}
			CategoryInfo info = mList.get(position);
			appItem.name_category_product_item.setText(info.name);
			return convertView;

		}

		public class AppItem {
			TextView name_category_product_item;
		}

	}

}
