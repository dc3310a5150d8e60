/*
 * Searches service outlets by address keyword and shows them ten at a time, with a list footer
 * that loads the next page. getShopList posts the request, and its response handler parses one
 * page into shops, records the server's total count and posts a message to mHandler. mHandler runs
 * on the main thread: it appends that page to cacheshops, which is the adapter's backing list, and
 * then shows or removes the footer. The footer click moves page forward, and a new search resets
 * page and clears the accumulated rows; a failed load-more moves page back so the same page can be
 * retried.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.model.Shop;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务网点搜索
 */
public class ShopActivity extends Activity implements OnClickListener {
	private TextView topTitle;
	private Button searchbtn;
	private EditText keywords;
	private ListView serchlv;
	private ListViewAdapter lva;
	private LinearLayout loading;
	private TextView emptyView;
	private List<Shop> shops = null;
	private static final String TAG = "ShopActivity";
	private List<Shop> cacheshops = null;
	private View mViewFooter;
	private LinearLayout loadingNext, more1_loading;
	/**
	 * Total count reported by the server, starting at 1 so that, until a response carries
	 * totalcount, an empty result is still below the total and the footer stays.
	 */
	private int mtotalcount = 1;
	private int page = 1;
	private String skeyword = "";
	private Context context = this;
	/**
	 * Codes for messages posted from the response handler to mHandler.
	 */
	private static final int GETSHOP_SUCESS = 0x103;// 网点列表获取成功
	private static final int GETSHOP_ERROR = 0x104;// 网点列表获取失败
	/**
	 * Created on the main thread during activity construction, so these branches run on the UI
	 * thread and may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETSHOP_SUCESS:
				loading.setVisibility(View.GONE);
				if (shops != null && !shops.isEmpty()) {
					// shops holds only the latest response, so appending it here is what makes
					// cacheshops grow page by page.
					cacheshops.addAll(shops);
				}
				if (lva != null) {
					lva.notifyDataSetChanged();
				}
				// A page above 1 means the request came from the footer, so the footer's "more"
				// control comes back and its spinner is hidden.
				if (page > 1) {
					loadingNext.setVisibility(View.VISIBLE);
					more1_loading.setVisibility(View.GONE);
				}
				// The footer is kept only while fewer rows are loaded than the total: with
				// totalcount 23, after page 1 there are 10 rows and the footer stays, and after
				// page 3 there are 23 and it is removed.
				if (cacheshops.size() >= mtotalcount
						&& serchlv.getFooterViewsCount() > 0) {
					serchlv.removeFooterView(mViewFooter);
				} else if (cacheshops.size() < mtotalcount
						&& serchlv.getFooterViewsCount() == 0) {
					serchlv.addFooterView(mViewFooter);
				}

				break;

			case GETSHOP_ERROR:
				// A failed load-more rolls page back so the next footer click requests the same
				// page again; a failed first page shows the error text in the empty view instead.
				if (page > 1) {
					page--;
					loadingNext.setVisibility(View.VISIBLE);
					more1_loading.setVisibility(View.GONE);
				} else {
					emptyView.setText(R.string.shop_data_error);
					loading.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop);
		shops = new ArrayList<Shop>();
		cacheshops = new ArrayList<Shop>();
		initview();
		// The first load uses an empty keyword, page 1.
		getShopList("", page);
	}

	/**
	 * 初始化组件
	 */
	private void initview() {
		topTitle = (TextView) findViewById(R.id.title_name);
		topTitle.setText(R.string.sub_other);
		searchbtn = (Button) findViewById(R.id.do_search);
		searchbtn.setOnClickListener(this);
		keywords = (EditText) findViewById(R.id.search_text);
		serchlv = (ListView) findViewById(R.id.search_result);
		emptyView = (TextView) findViewById(R.id.empty_view);
		serchlv.setEmptyView(emptyView);
		lva = new ListViewAdapter();
		// The footer is added before setAdapter, which older ListView versions require.
		initFooterView();
		serchlv.setAdapter(lva);
		loading = (LinearLayout) findViewById(R.id.theme_loading_layout);
	}

	private void initFooterView() {
		mViewFooter = LayoutInflater.from(this).inflate(R.layout.listfooter,
				null);
		loadingNext = (LinearLayout) mViewFooter.findViewById(R.id.more1);
		more1_loading = (LinearLayout) mViewFooter
				.findViewById(R.id.more1_loading);
		serchlv.addFooterView(mViewFooter);
		TextView msg = (TextView) mViewFooter.findViewById(R.id.msg);
		msg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadingNext.setVisibility(View.GONE);
				more1_loading.setVisibility(View.VISIBLE);
				// page moves forward before the request; mHandler moves it back if the request
				// fails.
				page++;
				getShopList(skeyword, page);

			}
		});
	}

	/**
	 * 返回首页
	 * 
	 * @param view
	 */
	public void goHome(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.do_search:
			try {
				String keyword = keywords.getText().toString().trim();
				// A non-empty keyword starts a fresh search, clearing the shown rows and
				// restarting at page 1. An empty keyword only warns the user, and reloads the
				// unfiltered list only when nothing is displayed.
				if (!keyword.equals("")) {
					skeyword = keyword;
					loading.setVisibility(View.VISIBLE);
					cacheshops.clear();
					lva.notifyDataSetChanged();
					page = 1;
					getShopList(skeyword, 1);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.shop_nokey, 1000).show();
					if (cacheshops.isEmpty()) {
						skeyword = "";
						loading.setVisibility(View.VISIBLE);
						getShopList("", 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Hides the soft keyboard after every search tap, whichever branch ran.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			break;

		}
	}

	/**
	 * Reads cacheshops directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class ListViewAdapter extends BaseAdapter {
		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return cacheshops.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			final Shop shop = cacheshops.get(position);
			// Rows are recycled: a new row stores its child views in a ViewHolder tag, and a
			// reused row reads them back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ShopActivity.this).inflate(
						R.layout.shops_list_item, null);
				viewHolder.smartImageView = (SmartImageView) convertView
						.findViewById(R.id.item_icon);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.shopname);
				viewHolder.telnum = (TextView) convertView
						.findViewById(R.id.y_tel);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.y_add);
				viewHolder.add = (RelativeLayout) convertView
						.findViewById(R.id.f_add);
				viewHolder.ftel = (RelativeLayout) convertView
						.findViewById(R.id.f_tel);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(shop.getName());
			viewHolder.telnum.setText(shop.getTelephone());
			viewHolder.address.setText(shop.getAddress());

			// Listeners are set again on every bind so that a recycled row acts on the shop it
			// shows now, not the one it showed before.
			viewHolder.add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.getMap(shop.getLatitude(), shop.getLongitude(),
							shop.getAddress(), ShopActivity.this);
				}
			});
			viewHolder.ftel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dashes are stripped from the stored number before it is handed to the
					// dialer.
					String tel_num = shop.getTelephone().replace("-", "");
					Utils.getActionCall(context, tel_num);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {

		SmartImageView smartImageView;

		TextView name;

		TextView telnum;

		TextView address;

		RelativeLayout add;

		RelativeLayout ftel;

	}

	/**
	 * Posts keyword, page number and a page size of 10 to the getshoplist endpoint. The message
	 * starts as an error and becomes a success only once parsing completes, so a parsing exception
	 * is reported as a failure.
	 */
	public void getShopList(final String keyword, int page) {
		try {

			final Message message = new Message();
			message.what = GETSHOP_ERROR;
			DHotelRequestParams params = new DHotelRequestParams();
			params.put("address", keyword);
			params.put("curpage", page + "");
			params.put("pagesize", "10");
			DHotelResponseHandler res = new DHotelResponseHandler() {
				@Override
				public void onFailure(Throwable error) {
					mHandler.sendMessage(message);
				}

				@Override
				public void onSuccess(JSONObject json) {
					try {
						// Clears the previous response so that only this page is appended by
						// mHandler.
						shops.clear();
						Log.i(TAG, json.toString());
						if (json.has("getshoplist")) {
							JSONArray arrayDatas = json.getJSONArray("getshoplist");
							Shop shop = null;
							for (int i = 0; i < arrayDatas.length(); i++) {
								shop = new Shop(arrayDatas.getJSONObject(i),"");
								shops.add(shop);
							}
						}
						if (json.has("totalcount")) {
							// A non-numeric totalcount becomes 0, which removes the footer once
							// any rows have loaded.
							mtotalcount = json.optInt("totalcount", 0);
						}
						message.what = GETSHOP_SUCESS;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs whether or not parsing threw, so mHandler always hears back exactly
						// once per response.
						mHandler.sendMessage(message);
					}
				}

				@Override
				public void onCacheSuccess(JSONObject json) {
					// A cached response is handled the same as a live one.
					onSuccess(json);
				}
			};
			DHotelRestClient.post(this, "getshoplist", params, res);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
