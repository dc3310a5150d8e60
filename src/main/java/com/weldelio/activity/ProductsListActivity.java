/*
 * Shows a paged list of products for one category, whose id, level, title and display type arrive
 * in the starting Intent. getDetail posts a request for 10 items per page to "getproductlist",
 * appends the parsed products to datas and sends a message to mHandler, which then shows the list,
 * the empty view or the footer's "more" button. The footer button advances page and asks for the
 * next page, and a failed page is rolled back. The empty view's buttons retry after a delay or
 * open wireless settings, and onRestart retries when the user comes back from settings with
 * nothing loaded.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.ProductInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.NetUtil;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsListActivity extends Activity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	private TextView textView;
	private Button rightBtn,backBtn,more_btn;
	private View mViewFooter;
	private LinearLayout footerload;
	/**
	 * Filled by the response handler and read by the adapter and by item clicks. It is never
	 * cleared, so each new page is appended after the earlier ones.
	 */
	private List<ProductInfo> datas=new ArrayList<ProductInfo>();
	private CategoryAdapter categoryAdapter;
	/**
	 * datasTotal starts at 60 and is replaced by the server's "totalcount". Comparing datas.size()
	 * against it decides whether the footer stays.
	 */
	private int cid,clevel,datasTotal=60;
	private ListView lv;
	private LinearLayout loadingLayout;
	private TextView emtv;
	private boolean isRefreshing=false;
	private int productshowtype=0;
	/**
	 * Codes handled by mHandler. getDetail receives COMPELETED for the first load, which sets the
	 * adapter, and REFRESHED for later pages, which only notifies it.
	 */
	private static final int CATEGORY_AGAIN = 0;

	private static final int CATEGORY_COMPELETED = 1;

	private static final int CATEGORY_REFRESHED = 2;

	private static final int CATEGORY_ERROR=3;
	/** 空页面 */
	private View emptyView;
	/** 刷新按钮 */
	private Button refreshBtn;
	/** 设置网络按钮 */
	private Button setNetBtn;
	/**
	 * The 1-based page sent as "curpage". It is raised before a "more" request and lowered again
	 * in CATEGORY_ERROR, so the next tap asks for the same page.
	 */
	private int page=1;
	protected String TAG = "ProductsListActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		initHeader(this.getResources().getString(R.string.category_pro_list));
		initView();
		this.categoryAdapter=new CategoryAdapter();
		Intent intent = this.getIntent();
		cid = intent.getIntExtra("cid", 0);
		clevel = intent.getIntExtra("clevel", 0);
		productshowtype = intent.getIntExtra("productshowtype", 0);
		String titleName = intent.getStringExtra("titlename");
		// A title of "!" is treated like a missing title and leaves the header blank.
		if (titleName == null || titleName.equals("!")) {
			textView.setText("");
		} else {
			textView.setText(titleName);
		}
		getDetail(CATEGORY_COMPELETED);
	}

	private void initHeader(String title){
		textView=(TextView)findViewById(R.id.title_name);
		rightBtn=(Button)findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		backBtn=(Button)findViewById(R.id.gohome_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_net:// 刷新
			if (Utils.isNetWork(this.getApplicationContext())) {
				loadingLayout.setVisibility(View.VISIBLE);
				// Reloading goes through CATEGORY_AGAIN after 1 s, which checks the network again
				// before calling getDetail.
				mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 1 * 1000);
			} else {
				Toast.makeText(this.getApplicationContext(), R.string.nonet,
						1000).show();
			}
			break;
		case R.id.set_net:// 设置网络
			// Tells onRestart that the user left for network settings. onRestart toggles it back
			// once it has used it.
			flag = !flag;
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivityForResult(intent, 0);
			break;
		case R.id.gohome_btn:
			finish();
			break;
		case R.id.more_btn:
			// The spinner replaces the button while the page loads, and mHandler later restores
			// one of them.
			more_btn.setVisibility(View.GONE);
			footerload.setVisibility(View.VISIBLE);
			page+=1;
			getDetail(CATEGORY_REFRESHED);
			break;
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.app_List);
		loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		mViewFooter = LayoutInflater.from(this).inflate(
				R.layout.list_footer_btn, null);
		more_btn = (Button) mViewFooter.findViewById(R.id.more_btn);
		footerload =  (LinearLayout) mViewFooter.findViewById(R.id.loading_more);
		footerload.setVisibility(View.GONE);
		// The footer is attached here, before setAdapter runs in CATEGORY_COMPELETED.
		lv.addFooterView(mViewFooter);
		lv.setOnItemClickListener(this);
		emptyView = findViewById(R.id.empty_view);
		refreshBtn = (Button) findViewById(R.id.refresh_net);
		setNetBtn = (Button) findViewById(R.id.set_net);
		emtv = (TextView) findViewById(R.id.nonet_text);
		loadingLayout.setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(this);
		setNetBtn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		lv.setOnScrollListener(this);
	}

	private void getDetail(final int what) {
		DHotelRequestParams actionParams = new DHotelRequestParams();
		actionParams.put("curpage", ""+page);
		actionParams.put("pagesize", "10");
		actionParams.put("catid", ""+cid);
		actionParams.put("catlevel", ""+clevel);
		// The message starts as CATEGORY_ERROR and takes the requested code only after the whole
		// response parses. A JSONException therefore reports an error, but products added before
		// it stay in datas. The finally block sends the message either way.
		final Message msg = new Message();
		msg.what = CATEGORY_ERROR;
		DHotelResponseHandler dhandler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				// A cached response is handled exactly like a fresh one.
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Log.i("content", response.toString());
					if (response.has("getproductlist")) {
						JSONArray jsonArray = response.getJSONArray("getproductlist");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject detailobject = jsonArray.getJSONObject(i);
							ProductInfo pinfo = new ProductInfo(detailobject);

							datas.add(pinfo);
						}
					}
				if (response.has("totalcount")) {
					// If the key is absent, the earlier total is kept. If the value is not an int,
					// the total becomes 0.
					datasTotal= response.optInt("totalcount", 0);
				}
					msg.what = what;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				mHandler.sendMessage(msg);
			}
		};
		// Without network, neither a request nor a message is sent, and the empty view is shown
		// directly.
		if (Utils.isNetWork(this)) {
			DHotelRestClient
					.post(this, "getproductlist",
							actionParams, dhandler);
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			lv.setEmptyView(emptyView);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CATEGORY_ERROR:
				// On page 1 nothing has been shown yet, so the spinner gives way to the empty
				// view. On a later page the list stays, the button shows the failure text and page
				// steps back.
				if(page==1){
					loadingLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					lv.setEmptyView(emptyView);
				}else{
					footerload.setVisibility(View.GONE);
					more_btn.setVisibility(View.VISIBLE);
					more_btn.setText(R.string.load_fail);
					page-=1;
				}
				break;
			case CATEGORY_COMPELETED:
				loadingLayout.setVisibility(View.GONE);
				if (!datas.isEmpty()) {
					loadingLayout.setVisibility(View.GONE);
					lv.setAdapter(categoryAdapter);
					// Example: totalcount 10 with 10 items returned on the first page makes size
					// equal to the total, so the footer is removed because no more pages exist.
					if(lv.getFooterViewsCount()>0&&datas.size()==datasTotal){
						lv.removeFooterView(mViewFooter);
					}
				} else {
					lv.setEmptyView(emptyView);
					refreshBtn.setVisibility(View.GONE);
					setNetBtn.setVisibility(View.GONE);
					emtv.setText(R.string.nodata);
				}
				break;
			case CATEGORY_REFRESHED:
				if (!datas.isEmpty()) {
					categoryAdapter.notifyDataSetChanged();
					// 加载更多
					if (lv.getFooterViewsCount() > 0) {
						// Example: with a total of 25, size is 20 after page 2, which is below 25,
						// so the button returns. After page 3, size is 25 and the footer is
						// dropped.
						if (datas.size() < datasTotal) {
							footerload.setVisibility(View.GONE);
							more_btn.setVisibility(View.VISIBLE);
							Utils.Log(TAG, "还可以继续加载");
						} else {
							lv.removeFooterView(mViewFooter);
							Utils.Log(TAG, "全部加载上来了，没有数据继续加载的");
						}

					}
					isRefreshing = false;
				}
				break;
			case CATEGORY_AGAIN:
				// Retries the first-page load, or hides the list behind the empty view if the
				// network is still down.
				if (Utils.isNetWork(ProductsListActivity.this)) {
					loadingLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
					getDetail(CATEGORY_COMPELETED);
				} else {
					loadingLayout.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the footer row has no product behind it
		if (position >= datas.size()) {
			return;
		}
		Intent intent=new Intent();
		Utils.Log(TAG, "productshowtype:"+productshowtype);
		// A productshowtype of 1 opens ProductContentActivity_B, and any other value opens
		// ProductContentActivity. Both receive the tapped product's id and name.
		if (productshowtype == 1) {
			intent.setClass(this, ProductContentActivity_B.class);
		} else {
			intent.setClass(this, ProductContentActivity.class);
		}
		intent.putExtra("productid", datas.get(position).id);
		intent.putExtra("productname", datas.get(position).pname);
		startActivity(intent);
	}
	private boolean flag=false;
	@Override
	protected void onRestart() {
		super.onRestart();
		// Retries only when nothing has loaded and flag shows that the user went to network
		// settings.
		if ((this.datas == null || this.datas.isEmpty()) && flag) {
			flag = !flag;
			loadingLayout.setVisibility(View.VISIBLE);
			// When NetUtil.firstRetry is set, it is cleared and the retry waits 1 s; otherwise the retry
			// waits 5 s.
			if (NetUtil.firstRetry) {
				NetUtil.firstRetry = !NetUtil.firstRetry;
				mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 1 * 1000);
			} else {
				mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 5 * 1000);
			}
		}
	}
	class CategoryAdapter extends BaseAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows are inflated once and keep their views in a Holder tag, and recycled rows
			// reuse that Holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(ProductsListActivity.this, R.layout.categoryproduct_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.stand = (TextView) convertView.findViewById(R.id.stand);
				holder.sView = (SmartImageView) convertView.findViewById(R.id.logo);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ProductInfo product = datas.get(position);
			holder.name.setText(product.pname);
			// spec holds HTML markup, which Html.fromHtml renders into styled text.
			holder.stand.setText(Html.fromHtml(product.spec));
			Integer rid = R.drawable.def_icon;
			holder.sView.setImage(new WebImage(product.showpic), rid);
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return (!datas.isEmpty()) ? datas.get(position) : null;
		}

		@Override
		public int getCount() {
			// The count covers products only and excludes the footer. A position at or beyond
			// datas.size() is therefore the footer row, which onItemClick skips.
			return (!datas.isEmpty()) ? datas.size() : 0;
		}

		class Holder {
			public TextView name, price, stand;
			public SmartImageView sView;
		}
	}
}
