/*
 * Shows a paged list of categories from the "getcategorylist" endpoint and opens the next screen
 * for a tapped item. onCreate reads the category id, level and display type from the intent, then
 * calls getDetail for page 1. The response handler appends parsed CategoryInfo objects to datas
 * and posts one message to mHandler, which attaches or refreshes the adapter and removes the
 * footer once every item is loaded. Stopping a scroll with the footer in view increments page and
 * fetches the next page, with isRefreshing keeping one such request at a time. Without a network
 * the empty view appears, and its buttons retry or open wireless settings, with onRestart retrying
 * after the user comes back from settings.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.weldelio.model.CategoryInfo;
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

/**
 * 列表界面
 * 
 */
public class CategoryActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener ,AdapterView.OnItemClickListener{

	protected static final String TAG = "CategoryActivity";
	private ListView lv;
	private List<CategoryInfo> datas = new ArrayList<CategoryInfo>();
	/**
	 * Replaced by the server's totalcount; footer removal depends on datas.size() equalling it
	 * exactly.
	 */
	private int datasTotal = 60; //总共的数据数量
	/**
	 * Fixed for the life of the screen, so every recycled row carries the holder type that getView
	 * expects.
	 */
	private int showtype = 1; //1文字2网格3图片
	private int clevel;
	private int id; //分类ID
	private int productshowtype = 0;
	private CategoryAdapter categoryAdapter;
	private String titleName = ""; //标题栏名称
	private TextView textView;
	private Button rightBtn;
	private Button backBtn;
	private LinearLayout loadingLayout;
	private View emptyView;
	private Button refreshBtn;
	private Button setNetBtn;
	private TextView emtv;
	private View mViewFooter;
	/**
	 * Set when a later page is requested and cleared when its result is handled; while true, no
	 * other page request starts and item taps are ignored.
	 */
	private boolean isRefreshing = false;
	private static final int CATEGORY_AGAIN = 0;//重新加载
	private static final int CATEGORY_COMPELETED = 1;//重新加载完成
	private static final int CATEGORY_REFRESHED = 2;//刷新加载完成
	private static final int CATEGORY_ERROR = 3;//加载异常
	/**
	 * Network callbacks and delayed retries all arrive here, so view changes happen on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CATEGORY_AGAIN: //重新加载
				if (Utils.isNetWork(CategoryActivity.this)) {
					loadingLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
					// Reloads with the current page, id and clevel, and reports completion as a
					// first load so the adapter gets attached.
					getDetail(id, clevel, CATEGORY_COMPELETED);
				} else {
					loadingLayout.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				break;
			case CATEGORY_COMPELETED: //重新加载完成
				loadingLayout.setVisibility(View.GONE);
				if (!datas.isEmpty()) {
					loadingLayout.setVisibility(View.GONE);
					// The adapter is attached only once data exists, so the list shows nothing but
					// the loading layout until the first page arrives.
					lv.setAdapter(categoryAdapter);
					if (lv.getFooterViewsCount() > 0) {
						// With 15 items and totalcount 15, the footer goes after the first load
						// and no further page is requested.
						if (datas.size() == datasTotal) {
							lv.removeFooterView(mViewFooter);
						}
					}
				} else {
					// An empty result reuses the no-network view as a no-data message, with both
					// buttons hidden.
					lv.setEmptyView(emptyView);
					refreshBtn.setVisibility(View.GONE);
					setNetBtn.setVisibility(View.GONE);
					emtv.setText(R.string.nodata);
				}
				isRefreshing = false; //设置可以刷新
				break;
			case CATEGORY_REFRESHED: //刷新加载完成
				if (!datas.isEmpty()) {
					categoryAdapter.notifyDataSetChanged();//通知数据发生更改
					if (lv.getFooterViewsCount() > 0) {
						if (datas.size() == datasTotal) {
							lv.removeFooterView(mViewFooter);
						}
					}
					isRefreshing = false;
				}
				break;
			case CATEGORY_ERROR: //加载异常
				// A failed later page is asked again on the next scroll to the end.
				if (isRefreshing) {
					// Undoes the increment made in onScrollStateChanged, so page again matches the
					// last page that loaded.
					page--;
					isRefreshing = false;
				}
				loadingLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				lv.setEmptyView(emptyView);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * True after the settings button is tapped; onRestart retries only then, and a second tap
	 * before returning clears it.
	 */
	private boolean flag=false;
	/**
	 * One-based and sent as curpage; it is incremented before each later-page request.
	 */
	private int page = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		Intent intent = getIntent();
		initHeader();
		initView();
		clevel = intent.getIntExtra("clevel", 0);
		id = intent.getIntExtra("cid", 0);	
		showtype = intent.getIntExtra("showtype", 1);
		productshowtype = intent.getIntExtra("productshowtype", 0);
		titleName = intent.getStringExtra("titlename");
		categoryAdapter = new CategoryAdapter();//适配器
		textView.setText(titleName);
		getDetail(id, clevel, CATEGORY_COMPELETED);
	}

	/**
	 * 返回,标题序设置
	 */
	private void initHeader() {
		textView = (TextView) findViewById(R.id.title_name);
		rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.GONE);
		backBtn = (Button) findViewById(R.id.gohome_btn);
		backBtn.setOnClickListener(this);
		textView.setText(titleName);
		if(getIntent().getIntExtra("from", 0)==1){
			backBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 列表界面初始化
	 */
	private void initView() {
		lv = (ListView) findViewById(R.id.app_List);
		loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		mViewFooter = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		mViewFooter.setFocusable(false);
		lv.addFooterView(mViewFooter);
		lv.setOnItemClickListener(this);
		emptyView = findViewById(R.id.empty_view);//没网
		refreshBtn = (Button) findViewById(R.id.refresh_net);//刷新按钮
		setNetBtn = (Button) findViewById(R.id.set_net);//设置按钮
		emtv = (TextView)findViewById(R.id.nonet_text);//没网文本
		loadingLayout.setVisibility(View.VISIBLE);

		refreshBtn.setOnClickListener(this);//有网 ,loadingLayout显示
		setNetBtn.setOnClickListener(this);
		lv.setOnScrollListener(this);
	}

	/**
	 * 数据构造并获取
	 * @param id
	 * @param clevel
	 * @param what
	 */
	private void getDetail(int id, int clevel, final int what) {
		// With page 3 the request carries curpage=3 and pagesize=15 for the current category id
		// and level.
		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		dHotelRequestParams.put("curpage", page + ""); //当前页数
		dHotelRequestParams.put("pagesize", "15"); //每页数量15个
		dHotelRequestParams.put("catid", id+"");
		dHotelRequestParams.put("catlevel", clevel + "");
		// Starts as CATEGORY_ERROR and becomes the caller's code only after parsing succeeds, so a
		// JSONException or a failed request both reach the error branch.
		final Message msg = new Message();
		msg.what = CATEGORY_ERROR;
		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {

			@Override
			public void onCacheSuccess(JSONObject jsonobject) {
				onSuccess(jsonobject);
			}
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Utils.Log(TAG, response.toString());
					// 解析
					if (response.has("getcategorylist")) {
						JSONArray jna= response.getJSONArray("getcategorylist");
						for (int i=0; i<jna.length(); i++) {
							JSONObject jso	= jna.getJSONObject(i);
							CategoryInfo	categoryInfo = new CategoryInfo(jso);
							datas.add(categoryInfo);
						}
					}
					if (response.has("totalcount")) {
						// A present but non-integer totalcount gives 0; a missing one keeps the
						// previous total.
						datasTotal = response.optInt("totalcount", 0);
					}
					msg.what = what;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Exactly one message is sent per response, whatever parsing did.
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				mHandler.sendMessage(msg);
			}
		};
		// When offline, no request is made and the error message is posted at once; if a later
		// page was pending, the handler then rolls page back.
		if (Utils.isNetWork(this)) {
			DHotelRestClient.post(this, "getcategorylist", dHotelRequestParams, dHotelResponseHandler);
		} else {
			loadingLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			lv.setEmptyView(emptyView);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_net:
			if (Utils.isNetWork(getApplicationContext())) {
				loadingLayout.setVisibility(View.VISIBLE);
				// The one-second delayed CATEGORY_AGAIN checks the network again before loading.
				mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 1000);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.nonet, 1000).show();
			}
			break;
		case R.id.set_net:
			flag = !flag;
			startActivityForResult(
					new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS),
					0);
			break;
		case R.id.gohome_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (datas != null && !datas.isEmpty()) {
			// Positions include the footer: with 60 items at positions 0 to 59, the footer sits at
			// 60, and reaching it removes the footer.
			if (view.getLastVisiblePosition() >= datasTotal) {
				lv.removeFooterView(mViewFooter);
			} else {
				if (lv.getFooterViewsCount() > 0) {
					if (scrollState == SCROLL_STATE_IDLE) { // 停止滚动
						// Because getCount includes the footer, this is true only when the footer
						// row is visible.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							if (!isRefreshing) {
								page++;
								isRefreshing = true;
								getDetail(id, clevel, CATEGORY_REFRESHED);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list adapter is the footer-wrapping adapter, and the footer was added without data,
		// so tapping it gives null and the check below skips it.
		CategoryInfo caInfo = (CategoryInfo) lv.getAdapter().getItem(position);
		Intent intent = new Intent();
		if (!isRefreshing && caInfo != null) {
			if (lv.getCount() != position) {
				int catlevel = caInfo.clevel;				int nextshowtype = caInfo.showtype;				int finalcat = caInfo.isFinal;				int cid = caInfo.cid;
				productshowtype = caInfo.productshowtype;
				String name = caInfo.name;
				intent.putExtra("cid", cid);
				intent.putExtra("clevel", catlevel);
				intent.putExtra("showtype", nextshowtype);
				intent.putExtra("titlename", name);
				intent.putExtra("productshowtype", productshowtype);
				// isFinal 0 opens a grid screen when the next showtype is 2 and another list
				// otherwise; 1 opens the product list; any other value opens a list.
				switch (finalcat) {
				case 0:
					if (nextshowtype == 2) {
						// 二级类表
						intent.setClass(this, CategoryForGridActivity.class);
					} else {
						// 类表 《 整个 》 列表
						intent.setClass(this, CategoryActivity.class);
					}
					break;
				case 1:
					// 商品列表
					intent.setClass(this, ProductsListActivity.class);
					break;
				default:
					intent.setClass(this, CategoryActivity.class);
					break;
				}
				startActivity(intent);
			}

		}

	}

	/**
	 * 再次回到程序时的逻辑处理
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Retries only when nothing has loaded and the user went through the settings button; the
		// shared NetUtil.firstRetry makes the first such retry wait 1 second and later ones 5
		// seconds.
		if ((datas == null || datas.isEmpty())&&flag) {
			flag = !flag;
			loadingLayout.setVisibility(View.VISIBLE);
			if(NetUtil.firstRetry){
				NetUtil.firstRetry = !NetUtil.firstRetry;
				mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN, 1000);
			}else{
				mHandler.sendEmptyMessageDelayed(CATEGORY_AGAIN,5000);
			}
		}
	}

	/**
	 * 分类适配器
	 * 
	 */
	class CategoryAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Showtype 3 uses the picture row layout; 1 and any other value use the text row.
			switch (showtype) {
			case 1: // 列表类型
				Holder holder = null;
				if (null == convertView) {
					holder = new Holder();
					convertView = View.inflate(CategoryActivity.this, R.layout.category_item, null);
					holder.names = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.names.setText(datas.get(position).name);
				break;
			case 3:
				Holder2 holder2 = null;
				if (null == convertView) {
					holder2 = new Holder2();
					convertView = View.inflate(CategoryActivity.this, R.layout.article_category_item_pic, null);
					holder2.product_category_item_pic_iv = (SmartImageView) convertView.findViewById(R.id.article_category_item_pic_iv);
					holder2.product_category_item_pic_ll = (LinearLayout) convertView.findViewById(R.id.article_category_item_pic_ll);
					holder2.product_category_item_pic_tv = (TextView) convertView.findViewById(R.id.article_category_item_pic_tv);
					convertView.setTag(holder2);
				} else {
					holder2 = (Holder2) convertView.getTag();
				}
				Integer defSrc = R.drawable.def_icon;
				// The image comes from the item's showpic, with def_icon passed alongside it.
				holder2.product_category_item_pic_iv
						.setImage(new WebImage(datas.get(position).showpic),defSrc);
				holder2.product_category_item_pic_tv.setText(datas.get(position).name);
				break;
			default:
				Holder holder3 = null;
				if (null == convertView) {
					holder3 = new Holder();
					convertView = View.inflate(CategoryActivity.this, R.layout.category_item, null);
					holder3.names = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder3);
				} else {
					holder3 = (Holder) convertView.getTag();
				}
				holder3.names.setText(datas.get(position).name);
				break;
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			public TextView names;
		}

		class Holder2 {
			public SmartImageView product_category_item_pic_iv;
			public LinearLayout product_category_item_pic_ll;
			public TextView product_category_item_pic_tv;
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 when empty, so the adapter reports no rows before the first page
			// arrives.
			return !datas.isEmpty() ? datas.get(position) : null;
		}

		@Override
		public int getCount() {
			return !datas.isEmpty() ? datas.size() : 0;
		}
	}
}
