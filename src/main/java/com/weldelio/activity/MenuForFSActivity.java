/*
 * Shows a paged grid of menu entries fetched from the server's "showmenu" endpoint, and opens the
 * screen that each entry's category selects. onCreate measures the screen width, starts the fetch
 * and binds the views. The response callback fills spreadList and posts ADVSUCCES or ADVFAIL to
 * mHandler. The handler either builds one GridView per page inside the ScrollLayout through
 * initdata, or shows an empty or error text. The refresh button and onRestart rerun the fetch
 * through reset, which treats the loading panel's visibility as a busy flag.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Configures;
import com.weldelio.model.Data;
import com.weldelio.model.SMSString;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;
import com.weldelio.view.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the refresh button and the item listener for every page grid
 * built in initdata.
 */
public class MenuForFSActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	protected static final String TAG = "MenuForFSActivity";
	
	private Button right_btn;
	private Button gohome_btn;

	private LinearLayout loading;
	private TextView emptytext;
	private TextView title_name;
	private ImageView arrimgr;
	private ImageView arrimgl;
	private RelativeLayout menu_rl;

	/**
	 * Filled by getWidthPixels; only widthPixels is kept, in the width field.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	/**
	 * Set in initdata to 9 for layout type 1 or 16 for layout type 2, and stays 0 until then; the
	 * page math in initdata divides by it.
	 */
	private int appPageSize = 0;	//每页显示个数
	/**
	 * Copied from Configures in onCreate and refreshed on category 1 clicks; category 11 clicks
	 * branch on it.
	 */
	private int prodcuttype = 1;

	private ScrollLayout mScrollLayout;		//滚动的对象
	/**
	 * Filled by the fetch callback, read by the handler and sliced by each AppAdapter; cleared
	 * before every fetch so entries are not duplicated.
	 */
	private List<Data> spreadList = new ArrayList<Data>();

	/**
	 * ADVSUCCES and ADVFAIL report the menu fetch; GETSMSFAIL and GETSMSSUCCESS report the
	 * share-text fetch.
	 */
	private final static int ADVSUCCES = 17;
	private final static int ADVFAIL = 18;
	private final static int GETSMSFAIL = 1;
	protected static final int GETSMSSUCCESS = 2;		//获取分享文字信息

	LinearLayout menu_layout;

	/**
	 * Assigned by the getSMSBody callback before GETSMSSUCCESS is sent, then read by the handler
	 * to fill the SMS body.
	 */
	private SMSString smsString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_scroll_for_fs);
		// The width must be known before initdata and getView size the grid. Starting the fetch
		// before initView works because results arrive as handler messages, which run only after
		// onCreate returns.
		getWidthPixels();
		getSpreadList();
		initView();
		prodcuttype = Configures.prodcuttype;
	}

	private void initView() {
		loading=(LinearLayout)findViewById(R.id.theme_loading_layout);
		mScrollLayout = (ScrollLayout) findViewById(R.id.menu_scrollLayout);
		menu_rl = (RelativeLayout) findViewById(R.id.menu_rl);
		emptytext = (TextView)findViewById(R.id.empty_text);
		title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText(getIntent().getStringExtra("titlename"));
		arrimgr = (ImageView) findViewById(R.id.arrimg_r);
		arrimgl = (ImageView) findViewById(R.id.arrimg_l);
		right_btn=(Button)findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.refresh);
		right_btn.setOnClickListener(this);
		gohome_btn=(Button)findViewById(R.id.gohome_btn);
		gohome_btn.setVisibility(View.GONE);
	}

	/**
	 * Picks grid geometry from the layout type and screen width, then rebuilds the ScrollLayout
	 * with one GridView page per appPageSize entries.
	 */
	private void initdata() {
		int padding_layout_top = 0;
		int numColumns = 0;
		int vSpacing = 0;
		int hSpacing = 0;

		// For example, layout type 1 on a 480-pixel-wide screen gives 3 columns, vertical spacing
		// 25, horizontal spacing 15 and a top margin of 70.
		switch (LogoActivity.layoutType) {
		case 1:
			appPageSize = 9;
			if(width <=320){
				padding_layout_top = 35;
				numColumns = 3;vSpacing = 15;hSpacing = 10;
			}else if(width > 320 && width < 500){
				padding_layout_top = 70;
				numColumns = 3;vSpacing = 25;hSpacing = 15;
			}else if(width >= 500 && width < 600){
				padding_layout_top = 70;
				numColumns = 3;vSpacing = 65;hSpacing = 15;
			}else if(width >= 600){
				padding_layout_top = 80;
				numColumns = 3;vSpacing = 70;hSpacing = 15;
			}
			break;
		case 2:
			appPageSize = 16;
			if(width <=320){
				padding_layout_top = 8;
				numColumns = 4;vSpacing = 10;hSpacing = 10;
			}else if(width > 320 && width < 500){
				padding_layout_top = 25;
				numColumns = 4;vSpacing = 25;hSpacing = 15;
			}else if(width >= 500 && width < 600){
				padding_layout_top = 30;
				numColumns = 4;vSpacing = 35;hSpacing = 15;
			}else if(width >= 600){
				padding_layout_top = 30;
				numColumns = 4;vSpacing = 35;hSpacing = 15;
			}
			break;
		}
		// Old pages are dropped so that a refresh replaces the grid instead of appending to it.
		mScrollLayout.removeAllViews();

		// Integer division happens before ceil, so this is the floor. Example: 10 entries with 9
		// per page gives 1, and with the loop below that makes pages 0 and 1.
		int PageCount = (int) Math.ceil(spreadList.size() / appPageSize);//页数
		if (PageCount == 0 && (spreadList.size() > appPageSize)) {
			PageCount = 1;
		}
		// On an exact multiple the last index is one less. Example: 18 entries with 9 per page
		// gives PageCount 1, so there are two pages and no empty third one.
		int pagesize = spreadList.size() % appPageSize;
		if (pagesize ==0) {
			PageCount = (spreadList.size() / appPageSize) -1;
		}

		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		vlp.topMargin = padding_layout_top;
		// The bound is inclusive, so PageCount holds the index of the last page, not the number of
		// pages.
		for (int i = 0; i <= PageCount; i++) {		//有多少页
			// Each adapter copies only its own page's slice of spreadList.
			AppAdapter adapter = new AppAdapter(MenuForFSActivity.this, spreadList, i,  appPageSize , width);
			GridView appPage = new GridView(MenuForFSActivity.this);
			appPage.setSelector(R.drawable.shortcut_selector);
			appPage.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			appPage.setNumColumns(numColumns);
			appPage.setVerticalSpacing(vSpacing);
			appPage.setHorizontalSpacing(hSpacing);
			appPage.setOnItemClickListener(MenuForFSActivity.this);
			LinearLayout linear = new LinearLayout(MenuForFSActivity.this);
			linear.addView(appPage,vlp);
			mScrollLayout.addView(linear);
		}

		// Page arrows and the scroll hint appear only when the entries span more than one page.
		if(spreadList.size() > appPageSize){
			arrimgr.setVisibility(View.VISIBLE);
			arrimgl.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), R.string.cfg_scroll, 1 * 1000).show();
		}else{
			arrimgr.setVisibility(View.GONE);
			arrimgl.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onRestart() {
		// Refetches whenever the activity comes back to the front, so the menu follows server-side
		// changes.
		spreadList.clear();
		reset();
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			reset();
			break;
		default:
			break;
		}
	}


	/**
	 * 刷新
	 */
	private void reset(){
		// A visible loading panel means a fetch is in progress, so a second tap only shows a wait
		// message.
		if ((loading.getVisibility() == View.VISIBLE)) {
			Toast.makeText(getApplicationContext(), R.string.loading_wait, 1 * 1000).show();
		}else {
			loading.setVisibility(View.VISIBLE);
			emptytext.setVisibility(View.GONE);
			spreadList.clear();
			getSpreadList();
			// Returns to the first screen, because the new page count may be smaller than the
			// current page.
			mScrollLayout.setmCurScreen(0);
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
	 * Created in a field initializer on the main thread, so every message, including ones sent
	 * from network callbacks, is handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETSMSFAIL:
				Toast.makeText(getApplicationContext(), R.string.sms_error, Toast.LENGTH_SHORT).show();
				break;
			case GETSMSSUCCESS:
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				it.putExtra("sms_body", smsString.getMsg());
				startActivity(it);
				break;
			case ADVSUCCES:
				// Drops any other queued ADVSUCCES so that one rebuild serves them all.
				mHandler.removeMessages(ADVSUCCES);
				// A successful response can still carry an empty array; that case shows the
				// no-data text rather than an empty grid.
				if (!spreadList.isEmpty()) {
					Utils.Log("test", "spreadList.size = " + spreadList.size());
					initdata();
					loading.setVisibility(View.GONE);
					emptytext.setVisibility(View.GONE);
					mScrollLayout.setVisibility(View.VISIBLE);
					menu_rl.setVisibility(View.VISIBLE);
				}else {
					emptytext.setText(R.string.cfg_nodata);
					emptytext.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					menu_rl.setVisibility(View.GONE);
				}
				break;
			case ADVFAIL:
				mHandler.removeMessages(ADVFAIL);
				loading.setVisibility(View.GONE);
				menu_rl.setVisibility(View.GONE);
				emptytext.setText(R.string.cfg_getdata_error);
				emptytext.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};


	/**
	 * 获取菜单数据
	 */
	private void getSpreadList() {
		// Cleared here as well as in reset, so that onCreate's first call also starts from an
		// empty list.
		spreadList.clear();
		// One message is prepared up front and defaults to failure. It switches to ADVSUCCES only
		// after the "showmenu" array has been fully parsed, so a missing key or a parse exception
		// reports ADVFAIL.
		final android.os.Message message = mHandler.obtainMessage();
		message.what = ADVFAIL;

		DHotelRequestParams params = new DHotelRequestParams();

		DHotelResponseHandler handler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				// A cached response is handled exactly like a live one.
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Utils.Log(TAG, response.toString());
					if (response.has("showmenu")) {
						JSONArray	pic = response.getJSONObject("showmenu").getJSONArray("showpicfile");
						for (int i = 0; i < pic.length(); i++) {
							Data mData = new Data(pic.getJSONObject(i));
							spreadList.add(mData);
						}
						message.what = ADVSUCCES;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DHotelApplication.getContext(), R.string.article_server_error, 1000).show();
				} finally {
					// Sending in finally makes each onSuccess call post a result whether parsing
					// succeeded or threw.
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				mHandler.sendMessage(message);
				Toast.makeText(DHotelApplication.getContext(),R.string.article_nonet,1000).show();
			}
		};

		DHotelRestClient.post(this, "showmenu", params, handler);
	}

	/**
	 * 点击分享短信时，获取分享内容
	 */
	private void getSMSBody(){
		// Same pattern as getSpreadList: defaults to GETSMSFAIL and switches to success only once
		// the "share" object has been parsed into smsString.
		final android.os.Message message = mHandler.obtainMessage();
		message.what = GETSMSFAIL;

		DHotelRequestParams params = new DHotelRequestParams();

		DHotelResponseHandler handler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Utils.Log("MenuFor4SActivity", response.toString());
					if (response.has("share")) {
						JSONObject share = response.getJSONObject("share");
						smsString = new SMSString(share);
						message.what = GETSMSSUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				mHandler.sendMessage(message);
			}
		};

		DHotelRestClient.post(this, "share", params, handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returns the Data that the page's AppAdapter holds at this position, which is an entry
		// from that page's slice.
		Data info =  (Data) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		int catelevel = 0;
		int showtype = -1;
		int finalcat = 0;

		// Routes on the entry's category code; codes with no case do nothing.
		switch (info.getCategory()) {
		case 1:
			// Reloads the configuration before reading prodcuttype. When it is 3, the tab host
			// switches to tab 2 instead of starting the hotline screen.
			Configures.getConfigures();
			prodcuttype = Configures.prodcuttype;
			intent = new Intent(MenuForFSActivity.this, CallHotlineActivity.class);
			intent.putExtra("titlename",info.getTitle());
			if (prodcuttype == 3) {
				MainActivity.mTabHost.setCurrentTab(2);
			}else {
				startActivity(intent);
			}
			break;
		case 2:
			Utils.getMap(LogoActivity.latitude, LogoActivity.longitude, LogoActivity.shopaddress, MenuForFSActivity.this);
			break;
		case 3:
			intent=new Intent(MenuForFSActivity.this,MessageActivity.class);
			startActivity(intent);
			break;
		case 4:
			// The share text is fetched first; the handler opens the SMS composer only after
			// GETSMSSUCCESS.
			getSMSBody();
			break;
		case 5:
			intent = new Intent(MenuForFSActivity.this, BusinessActivity.class);
			intent.putExtra("titlename", info.getTitle());
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(MenuForFSActivity.this,MyfavActivity.class);
			startActivity(intent);
			break;
		// Target depends on finalcat and showtype. Example: finalcat 0 with showtype 2 opens
		// CategoryForGridActivity, finalcat 1 opens ProductsListActivity, and any other pair opens
		// CategoryActivity.
		case 8: 
			catelevel = info.getClevel();
			showtype = info.getShowtype();
			finalcat = info.getFinalcat();
			intent.putExtra("cid", info.getCate());
			intent.putExtra("titlename", info.getTitle());
			intent.putExtra("showtype", showtype);
			intent.putExtra("clevel", catelevel);
			if (finalcat == 1) {
				intent.setClass(MenuForFSActivity.this, ProductsListActivity.class);
			}else if(finalcat ==0 && showtype == 2){
				intent.setClass(MenuForFSActivity.this, CategoryForGridActivity.class);
			}else {
				intent.setClass(MenuForFSActivity.this, CategoryActivity.class);
			}
			intent.putExtra("titlename", info.getTitle());
			startActivity(intent);
			break;
		case 22: //商品精品版面
			intent = new Intent(MenuForFSActivity.this,ProductBoutiqueActivity.class);
			intent.putExtra("titlename", info.getTitle());
			startActivity(intent);
			break;
		case 9: //文章分类
			info.getCate();
			catelevel = info.getClevel();
			showtype = info.getShowtype();
			finalcat = info.getFinalcat();  
			intent = new Intent(); 
			intent.putExtra("showtype", showtype);
			intent.putExtra("clevel", catelevel);
			// finalcat 1 opens the article list and 0 opens the article category screen.
			if (finalcat == 1) {	//1终端 0非终端
				intent.setClass(MenuForFSActivity.this, ArticlesListActivity.class); 
			}else if(finalcat ==0){
				intent.setClass(MenuForFSActivity.this, ArticleCategoryActivity.class); 
			}
			intent.putExtra("titlename", info.getTitle());
			intent.putExtra("cid", info.getCate());
			startActivity(intent);
			break;
		case 10: //反馈留言
			intent = new Intent(MenuForFSActivity.this,ViewFeedBackActivity.class);
			intent.putExtra("titlename", info.getTitle());
			startActivity(intent);
			break;
		case 11: //业务管理
			intent = new Intent();
			// prodcuttype 4 selects tab 1, 2 or 3 open YewuActivity, and any other value selects
			// tab 2.
			if(prodcuttype == 4){
				MainActivity.mTabHost.setCurrentTab(1);
			}else if (prodcuttype == 2 ||prodcuttype == 3) {
				intent.setClass(MenuForFSActivity.this, YewuActivity.class);
				intent.putExtra("titlename", info.getTitle());
				startActivity(intent);
			}else {		
				MainActivity.mTabHost.setCurrentTab(2);
			}
			break;
		case 20: //内置链接
			intent = new Intent(MenuForFSActivity.this,LoadUrlActivity.class);
			intent.putExtra("titlename", info.getTitle());
			intent.putExtra("webViewUrl", info.getWebUrl());
			startActivity(intent);
			break;
		case 12: //两种分公司信息
			// Here showtype chooses the screen: 2 opens the map, and 1 or any other value opens
			// ShopActivity.
			int cate = info.getShowtype();
			intent = new Intent();
			switch (cate) {
			case 1:
				intent.setClass(MenuForFSActivity.this, ShopActivity.class);
				break;
			case 2:
				intent.setClass(MenuForFSActivity.this, MyMapActivity.class);
				break;
			default:
				intent.setClass(MenuForFSActivity.this, ShopActivity.class);
				break;
			}
			intent.putExtra("titlename",info.getTitle());
			startActivity(intent);
			break;
		case 21:   //预约功能
			Intent appaIntnet =new Intent(this,AppointmentActivity.class);
			// Reuses the cate variable declared in case 12, which shares the switch scope. Only
			// cate 1 and 3 get a titlename extra; other values start the screen without one.
			cate = info.getCate();
			appaIntnet.putExtra("cate", String.valueOf(cate));
			if (cate==1) {
				appaIntnet.putExtra("titlename", getResources().getString(R.string.appa_form_1));
			}else if (cate ==3) {
				appaIntnet.putExtra("titlename", getResources().getString(R.string.appa_form_2));
			}
			startActivity(appaIntnet);
			break;
		case 23:  //店预約功能
			Intent Intentfx =new Intent(getApplicationContext(),AppointmentForFxActivity.class);
			Intentfx.putExtra("titlename", info.getTitle());
			startActivity(Intentfx);
			break;
		case 24:  //專業方案咨询
			Intent Intentzy =new Intent(getApplicationContext(),OLConsultListActivity.class);
			Intentzy.putExtra("titlename", info.getTitle());
			startActivity(Intentzy);
			break;
		default:
			break;
		}
	}

	private int width;
	/**
	 * Stores the display width in pixels, which initdata and getView use to choose spacing and
	 * icon size.
	 */
	void getWidthPixels() {
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
	}

	/**
	 * Page-scoped grid adapter. The constructor copies one page of entries, and getView sizes
	 * icons from the activity's width field.
	 */
	public class AppAdapter extends BaseAdapter {
		private List<Data> mList;
		private Context mContext;

		public AppAdapter(Context context, List<Data> list, int page,int pagesize,int width) {
			this.mContext = context;
			this.mList = new ArrayList<Data>();
			// Example: page 1 with a page size of 9 over 12 entries copies indices 9 to 11, giving
			// 3 items. A page past the end copies nothing.
			int start = page  * pagesize;
			int end = start + pagesize;
			for (int i = start; i < list.size() && i < end; i++) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			AppItem appItem;
			// Icon sizing runs only when a cell is inflated; recycled cells keep the holder and
			// the size already set.
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.menu_app_item, null);
				appItem = new AppItem();
				appItem.mAppIcon = (SmartImageView) v.findViewById(R.id.ivAppIcon);
				
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) appItem.mAppIcon.getLayoutParams();
				// The width ranges do not overlap, so at most one size applies. Example: layout
				// type 1 at 480 pixels gives a 90 by 90 icon.
				switch (LogoActivity.layoutType) {
				case 1:
					if (width<= 320) {
						linearParams.width = 55;
						linearParams.height = 55;
					}if (width > 320 && width < 500) {
						linearParams.width = 90;
						linearParams.height = 90;
					}if (width >= 500 && width < 600) {
						linearParams.width = 120;
						linearParams.height = 120;
					}if (width >= 600) {
						linearParams.width = 150;
						linearParams.height = 150;
					}
					break;
				case 2:
					if (width<= 320) {
						linearParams.width = 45;
						linearParams.height = 45;
					}if (width > 320 && width < 500) {
						linearParams.width = 75;	
						linearParams.height = 75;
					}if (width >= 500 && width < 600) {
						linearParams.width = 100;
						linearParams.height = 100;
					}if (width >= 600) {
						linearParams.width = 130;
						linearParams.height = 130;
					}
					break;
				}
				
				appItem.mAppIcon.setLayoutParams(linearParams);
				appItem.mAppName = (TextView) v.findViewById(R.id.tvAppName);
				v.setTag(appItem);
			} else {
				v = convertView;
				appItem = (AppItem) v.getTag();
			}

			// Binding runs for both new and recycled cells. An icon that cannot be loaded falls
			// back to def_icon.
			Data info = mList.get(position);
			Integer defaultIcon = R.drawable.def_icon;
			appItem.mAppIcon.setImage(new WebImage(info.getIconStr()), defaultIcon);
			appItem.mAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			appItem.mAppName.setText(info.getTitle());
			return v;
		}
		
		/**
		 * View holder stored in the cell's tag so recycled cells skip findViewById.
		 */
		public class AppItem {
			SmartImageView mAppIcon;
			TextView mAppName;
		}
	}


}
