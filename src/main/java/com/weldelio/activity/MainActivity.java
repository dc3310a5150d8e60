/*
 * Builds a five-tab home screen whose tab contents depend on the industry type read from
 * Configures.prodcuttype, then picks a default tab and shows or hides the count badges based on
 * saved preferences. onCreate calls InitArg to read the launching intent's "first" extra before it
 * adds the tabs. The static first flag then decides whether the type-specific default tab is
 * applied. The TabHost and the two badge TextViews are kept in static fields so they can be
 * reached outside this instance. onNewIntent rereads the extras, may switch tabs, and refreshes
 * the badges. The back key exits only when pressed twice within five seconds.
 */
package com.weldelio.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.model.Configures;
import com.weldelio.util.Utils;
import com.weldelio.view.MainTabView;

/**
 * 主页面
 */
public class MainActivity extends TabActivity {

	protected static final int CATEGORY_COMPELETED = 5;
	private static final String TAG = "MainActivity";
	/**
	 * 当前的TAB
	 */
	public static int CUR_TAB = 0;
	/**
	 * 第一个TAB
	 */
	public static final int TAB_HOME = 0;
	/**
	 * 分类TAB
	 */
	public static final int TAB_CATEGORY = 1;
	/**
	 * 地图TAB
	 */
	public static final int TAB_MAP = 2;
	/**
	 * 电话TAB
	 */
	public static final int TAB_CALL = 3;
	/**
	 * 更多TAB
	 */
	public static final int TAB_MORE = 4;
	/**
	 * TabHost
	 */
	public static TabHost mTabHost;

	/**
	 * Static, so the value outlives this activity instance and carries into later onCreate and
	 * onNewIntent calls. It changes only when an intent carries a "first" key.
	 */
	private static Boolean first = false;
	/**
	 * Copied once in onCreate, and every switch below and initpp branch on it.
	 */
	private int prodcuttype = 0;
	/**
	 * Holds the last tab id the change listener saw. It starts as the class tag, so the first real
	 * tab change always counts as different. onNewIntent also uses it as its log tag.
	 */
	private String tag = TAG;

	SharedPreferences mPreferences = null;

	/**
	 * 产品更新数量
	 */
	public static TextView productnum;
	/**
	 * 订单状态更新提醒数量
	 */
	public static TextView businessnum;
	/**
	 * 计数
	 */
	public static int num = 0;
	/**
	 * ordnum
	 */
	public static int ordnum = 0;

	// 上次按返回键的时间
	private long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since Android rejects window feature requests after the
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// 获取参数
		Configures.getConfigures();
		prodcuttype = Configures.prodcuttype;
		// Runs before the tabs and default selection so that first reflects the intent that
		// launched this instance.
		InitArg();
		// TabActivity expects its layout to contain a TabHost with the framework id
		// android.R.id.tabhost.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		/**--------------------------------------------------------------
		 * 菜单Menu TAB（按行业类型 prodcuttype 1~4 选择页面）
		 */
		Intent intentMenu = new Intent();
		// Types 1, 3, 4 and any other value all open MenuForFSActivity; only type 2 gets
		// MenuFor4SActivity.
		switch (prodcuttype) {
		case 1:
			intentMenu.setClass(this, MenuForFSActivity.class);
			break;
		case 2:
			intentMenu.setClass(this, MenuFor4SActivity.class);
			break;
		case 3:
			intentMenu.setClass(this, MenuForFSActivity.class);
			break;
		case 4:
			intentMenu.setClass(this, MenuForFSActivity.class);
			break;
		default:
			intentMenu.setClass(this, MenuForFSActivity.class);
		}
		String strTabView = getString(R.string.main_menu_menu);
		intentMenu.putExtra("titlename", strTabView);
		MainTabView tabViewMenu = new MainTabView(this, strTabView,
				R.drawable.btn_t01, "0", prodcuttype);
		TabHost.TabSpec tabSpecMenu = mTabHost.newTabSpec("MENU").setIndicator(
				tabViewMenu).setContent(intentMenu);
		Utils.Log(TAG, tabSpecMenu.getTag());
		// Tabs are added in a fixed order: index 0 MENU, 1 HOME, 2 SHOPCART, 3 ORDER, 4 MORE. The
		// setCurrentTab indices below depend on this order.
		mTabHost.addTab(tabSpecMenu);

		/**-------------------------------------------------------------------------
		 * 首页 HOME TAB
		 */
		Intent intentCategory = new Intent();
		switch (prodcuttype) {		
			case 1:
				intentCategory.setClass(this, SalesPromotionActivity.class);
				break;
			case 2:
				intentCategory.setClass(this, CategoryActivity.class);
				break;
			case 3:
				intentCategory.setClass(this, SEAdsDisplayActivity.class);				
				break;
			case 4:
				intentCategory.setClass(this, YewuActivity.class);
				break;
			default:
				intentCategory.setClass(this, SalesPromotionActivity.class);				
		}
		intentCategory.putExtra("from", 1);		
		strTabView = getString(R.string.main_menu_home);
		intentCategory.putExtra("titlename", strTabView);
		MainTabView tabViewCategory = new MainTabView(this, strTabView,
				R.drawable.btn_t02, "1", prodcuttype);
		// Keeps the HOME tab's badge view so initpp and other code can toggle it.
		productnum = tabViewCategory.tvNumber;
		TabHost.TabSpec tabSpecCategory = mTabHost.newTabSpec("HOME").setIndicator(tabViewCategory)
				.setContent(intentCategory);
		mTabHost.addTab(tabSpecCategory);
		/**--------------------------------------------------------------
		 * 购物车shopcart TAB
		 */
		Intent intentCart = new Intent();
		switch (prodcuttype) {
		case 1:
			intentCart.setClass(this, YewuActivity.class);
			break;	
		case 2:
			intentCart.setClass(this, AppointmentFor4sActivity.class);
			break;
		case 3:
			intentCart.setClass(this, CallHotlineActivity.class);
			break;
		case 4:
			intentCart.setClass(this, OLConsultListActivity.class);
			break;
		default:
			intentCart.setClass(this, YewuActivity.class);
		}
		
		intentCart.putExtra("from", 1);
		strTabView = getString(R.string.main_menu_shopcart);
		intentCart.putExtra("titlename", strTabView);
		MainTabView tabViewShopCart = new MainTabView(this, strTabView,
				R.drawable.btn_t03, "1", prodcuttype);
		// Keeps the SHOPCART tab's badge view, which initpp shows only under type 1.
		businessnum = tabViewShopCart.tvNumber;		
		TabHost.TabSpec tabSpecShopCart = mTabHost.newTabSpec("SHOPCART")
				.setIndicator(tabViewShopCart).setContent(intentCart);
		mTabHost.addTab(tabSpecShopCart);
		
		/**------------------------------------------------------------------------------
		 * 订单 ORDER TAB
		 */
		Intent intentfb = new Intent();
		switch (prodcuttype) {
		case 1:
			// With mshowtype 2 the grid category screen opens. With 1 or 3, that value is
			// forwarded as "showtype" to the list screen.
			if(LogoActivity.mshowtype==2){
			intentfb.setClass(this, CategoryForGridActivity.class);
			}
			else if(LogoActivity.mshowtype==1||LogoActivity.mshowtype==3){
				intentfb.putExtra("showtype", LogoActivity.mshowtype);
				intentfb.setClass(this, CategoryActivity.class);
			}	
		
			break;
		case 2:
			intentfb.setClass(this, ArticleCategoryActivity.class);
			intentfb.putExtra("clevel", 1);
			intentfb.putExtra("cid", 0);
			break;
		case 3:
			intentfb.setClass(this, BusinessActivity.class);
			break;
		case 4:
			intentfb.setClass(this, AppointmentForFxActivity.class);
			break;
		default:
			// 第一次进去是列表还是图片列表
			if(LogoActivity.mshowtype==2){
				intentfb.setClass(this, CategoryForGridActivity.class);
				}
				else if(LogoActivity.mshowtype==1||LogoActivity.mshowtype==3){
					intentfb.putExtra("showtype", LogoActivity.mshowtype);
					intentfb.setClass(this, CategoryActivity.class);
				}
		}
		intentfb.putExtra("from", 1);
		strTabView = getString(R.string.main_menu_order);
		intentfb.putExtra("titlename", strTabView);
		MainTabView tabViewLocal = new MainTabView(this, strTabView,
				R.drawable.btn_t04, "0", prodcuttype);
		TabHost.TabSpec tabSpecLocal = mTabHost.newTabSpec("ORDER").setIndicator(
				tabViewLocal).setContent(intentfb);
		 mTabHost.addTab(tabSpecLocal);

		/**-----------------------------------------------------------------
		 * 更多主页More TAB
		 */
		strTabView = getString(R.string.main_menu_more);
		Intent intentMore = new Intent().setClass(this, MoreActity.class);
		intentMore.putExtra("titlename", strTabView);
		MainTabView tabViewMore = new MainTabView(this, strTabView,
				R.drawable.btn_t05, "0", prodcuttype);
		TabHost.TabSpec tabSpecMore = mTabHost.newTabSpec("MORE").setIndicator(
				tabViewMore).setContent(intentMore);
		mTabHost.addTab(tabSpecMore);

		// 按行业类型选择默认显示的TAB
		if (!first) {

			// Types 2 and 4 start on index 0 (MENU); types 1, 3 and anything else start on index 1
			// (HOME).
			switch (prodcuttype) {
			case 1:
				mTabHost.setCurrentTab( 1 );
				break;				
			case 2:
				mTabHost.setCurrentTab( 0 );
				break;
			case 3:
				mTabHost.setCurrentTab( 1 );
				break;
			case 4:
				
				mTabHost.setCurrentTab( 0 );
				
				break;		
			default:
				mTabHost.setCurrentTab( 1);
				break;
			}

		}
		/**
		 * TabHost切换Tab的监听器 当选中TAB切换时 对应tab对应的 tag如果与原来的tag不相等时，表示已经切换到别的Tab
		 */
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				
				Utils.Log(TAG, tabId);
				// Comparing with the stored id skips repeated notifications for the already
				// recorded tab; only a new id is stored and logged.
				if (!tag.equals(tabId)) {
					tag = tabId;
					if (tabId.equals("MENU")) {
					} else if (tabId.equals("HOME")) {
					} else if (tabId.equals("SHOPCART")) {
					} else if (tabId.equals("ORDER")) {

					} else if (tabId.equals("MORE")) {
					}
				}
			}
		});
		// Must come after the tab setup, because it dereferences productnum and businessnum
		// assigned above.
		initpp();
	}

	private void initpp() {
		// Preferences are opened once and reused when onNewIntent calls initpp again.
		if (null == mPreferences) {
			mPreferences = getSharedPreferences("DHotelService",
					Context.MODE_PRIVATE);
			}
		boolean product = mPreferences.getBoolean("product", false);
		boolean business = mPreferences.getBoolean("business", false);
		boolean pop = mPreferences.getBoolean("pop", false);
		Utils.Log(TAG, " product = " + product + " business = " + business);
		// 产品更新数量
		if (pop) {
			productnum.setVisibility(View.GONE);
		} else {
			productnum.setVisibility(View.GONE);
		}
		// 订单状态更新数量
		if (prodcuttype == 1 && business) {
			businessnum.setVisibility(View.VISIBLE);
		} else {
			businessnum.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed by returning true, so the framework's default finish
		// never runs. Other keys pass through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// ACTION_UP and auto-repeat events from a held key are ignored, so only a fresh press
			// counts toward exiting.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// time starts at 0, so the first press always shows the toast. If a press at t
				// shows the toast and sets time = t, a press at t+3000 gives 3000, which is not
				// over 5000, so the app exits. A press at t+6000 shows the toast again and
				// restarts the window.
				if (System.currentTimeMillis() - time > 5000) { // 距上次按返回键超过5秒则只提示
					Toast.makeText(MainActivity.this, R.string.exit,
							Toast.LENGTH_SHORT).show();
					time = System.currentTimeMillis();
				} else {
					this.finish();
					// Ends the whole process after finishing, so static fields such as first and
					// CUR_TAB start fresh on the next launch.
					System.exit(0);
				}
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that InitArg reads the new extras instead of the original
		// launch extras.
		setIntent(intent);
		Utils.Log(tag, "onNewIntent() run ");
		InitArg();
		// setCurrentTab(TAB_HOME) selects index 0, which is the MENU tab in the order added above.
		// If the new intent has no "first" key, the previous static value decides.
		if (first) {
			mTabHost.setCurrentTab(TAB_HOME);
		}
		initpp();
	}

	private void InitArg() {

		Bundle bud = this.getIntent().getExtras();
		if (bud != null) {
			// Checking containsKey leaves first untouched when the key is missing, instead of
			// resetting it to false.
			if (bud.containsKey("first"))
				first = bud.getBoolean("first", false);
		}
	}

}
