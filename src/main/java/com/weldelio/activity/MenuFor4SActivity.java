/*
 * Shows up to four menu slots whose icons, titles and actions come from a "showmenu" server
 * request, and routes a tap on a slot to a screen chosen by that slot's category. Network
 * callbacks never touch views directly: they fill spreadList or smsString, then post a message
 * code to mHandler, which updates the loading, empty and menu views on its own thread. The home
 * button toggles the slot menu between an expanded and a collapsed animation, tracked by
 * menu_show_flag. The SMS category makes a second "share" request and opens the SMS composer only
 * after its reply arrives.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Data;
import com.weldelio.model.SMSString;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;
import com.weldelio.view.AnimationShowMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuFor4SActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "MenuFor4SActivity";
	/**
	 * Message codes handled by mHandler. FAIL is handled by doing nothing, and the two SMS codes
	 * are posted by getSMSBody.
	 */
	private static final int FAIL = 0;
	private static final int GETSMSFAIL = 1;
	protected static final int GETSMSSUCCESS = 2;
	private RelativeLayout relate_home_menu;
	private ImageButton home_menu;
	/**
	 * True while the slot menu is expanded. It starts false to match the collapse animation and
	 * plus icon set in onCreate.
	 */
	private boolean menu_show_flag = false;
	/**
	 * Filled in server order by getSpreadList, read by index in initdata and whatToDo, and emptied
	 * only by reset before a refetch.
	 */
	private List<Data> spreadList = new ArrayList<Data>();
	LinearLayout menu_layout;
	private RelativeLayout relate_level_menu;
	private LinearLayout loading;
	private TextView emptytext;
	/**
	 * Outcome codes of getSpreadList. ADVSUCCES means a "showmenu" object was parsed, even if it
	 * held no items.
	 */
	private static final int ADVSUCCES = 17;
	private static final int ADVFAIL = 18;
	private LinearLayout ll_baoyang;
	private LinearLayout ll_shijia;
	private LinearLayout ll_jinpin;
	private LinearLayout ll_hujiao;
	private SmartImageView baoyang_menu;
	private SmartImageView hujiao_menu;
	private SmartImageView jinpin_menu;
	private SmartImageView shijia_menu;
	private TextView baoyang_text;
	private TextView hujiao_text;
	private TextView jinpin_text;
	private TextView shijia_text;
	/**
	 * Assigned in getSMSBody's callback before GETSMSSUCCESS is posted, so the handler reads the
	 * body just parsed.
	 */
	private SMSString smsString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_scroll_for_4s);
		initView();
		// The menu starts collapsed with the plus icon, and it stays hidden (GONE from initView)
		// until the home button is first pressed.
		AnimationShowMenu.startAnimationsOut(relate_level_menu, 500, 100);
		home_menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_plus));
		getSpreadList();
	}
	/**
	 * Results of both requests reach the views only through this handler, which is bound to the
	 * thread that creates the activity.
	 */
	private Handler mHandler	=	new	Handler(){
		public	void	handleMessage(Message	msg){
			switch	(msg.what)	{
				case	ADVFAIL:
					// Drops any further queued messages with the same code, so one pass updates
					// the views.
					mHandler.removeMessages(ADVFAIL);
					loading.setVisibility(View.GONE);
					emptytext.setText(R.string.cfg_getdata_error);
					emptytext.setVisibility(View.VISIBLE);
					break;
				case	ADVSUCCES:
					mHandler.removeMessages(ADVSUCCES);
					// A non-empty list fills the slots, but the menu stays in its current
					// visibility. An empty list shows the no-data text and hides the menu
					// entirely.
					if(!spreadList.isEmpty()){
						Utils.Log("test", "spreadList.size = "+spreadList.size());
						loading.setVisibility(View.GONE);
						initdata();
					}else{
						emptytext.setText(R.string.cfg_nodata);
						loading.setVisibility(View.GONE);
						relate_level_menu.setVisibility(View.GONE);
						emptytext.setVisibility(View.VISIBLE);
					}
					
					break;
				case FAIL:
					break;
				case GETSMSFAIL:
					Toast.makeText(getApplicationContext(), R.string.sms_error, Toast.LENGTH_SHORT).show();
					break;
				case GETSMSSUCCESS:
					 // The "smsto:" URI has no recipient, so the composer opens with only the body
					 // prefilled and the user picks the number.
					 Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));  
		             intent.putExtra("sms_body",smsString.getMsg());
		             startActivity(intent);
					break;
				default:
					break;
			}
		};
	};
	private void initView() {
		loading = (LinearLayout) findViewById(R.id.theme_loading_layout);
		emptytext = (TextView) findViewById(R.id.empty_text);
    	relate_level_menu = (RelativeLayout) findViewById(R.id.relate_level_menu);
    	// Hidden from the start so that no empty slots show while the list is loading.
    	relate_level_menu.setVisibility(View.GONE);
		relate_home_menu = (RelativeLayout) findViewById(R.id.relate_home_menu);
		home_menu = (ImageButton) findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);
		ll_baoyang =(LinearLayout) findViewById(R.id.ll_baoyang);
		ll_baoyang.setOnClickListener(this);
		ll_shijia =(LinearLayout) findViewById(R.id.ll_shijia);
		ll_shijia.setOnClickListener(this);
		ll_jinpin =(LinearLayout) findViewById(R.id.ll_jinpin);
		ll_jinpin.setOnClickListener(this);
		ll_hujiao =(LinearLayout) findViewById(R.id.ll_hujiao);
		ll_hujiao.setOnClickListener(this);
		baoyang_menu = (SmartImageView) findViewById(R.id.baoyang_menu);
		hujiao_menu = (SmartImageView) findViewById(R.id.hujiao_menu);
		jinpin_menu = (SmartImageView) findViewById(R.id.jinpin_menu);
		shijia_menu = (SmartImageView) findViewById(R.id.shijia_menu);
		baoyang_text = (TextView) findViewById(R.id.baoyang_text);
		hujiao_text = (TextView) findViewById(R.id.hujiao_text);
		jinpin_text = (TextView) findViewById(R.id.jinpin_text);
		shijia_text = (TextView) findViewById(R.id.shijia_text);
	}

	/**
	 * 加入按钮初始化
	 */
	private void initdata(){
		// Slots read fixed indices: baoyang 0, hujiao 1, jinpin 2, shijia 3, and onClick must use the
		// same indices. Slots past the end of the list stay empty.
		Integer def_icon = R.drawable.def_icon;
		baoyang_menu.setImage(new WebImage(spreadList.get(0).getIconStr()),def_icon);
		baoyang_menu.setScaleType(ImageView.ScaleType.FIT_XY);
		baoyang_text.setText(spreadList.get(0).getTitle());
		// Example: with 2 items, the baoyang and hujiao slots are filled and the method returns at
		// the size < 3 check, so jinpin and shijia keep their layout defaults.
		if(spreadList.size() < 2) return;
		hujiao_menu.setImage(new WebImage(spreadList.get(1).getIconStr()),def_icon);
		hujiao_menu.setScaleType(ImageView.ScaleType.FIT_XY);
		hujiao_text.setText(spreadList.get(1).getTitle());
		if(spreadList.size() < 3) return;
		jinpin_menu.setImage(new WebImage(spreadList.get(2).getIconStr()),def_icon);
		jinpin_menu.setScaleType(ImageView.ScaleType.FIT_XY);
		jinpin_text.setText(spreadList.get(2).getTitle());
		if(spreadList.size() < 4) return;
		shijia_menu.setImage(new WebImage(spreadList.get(3).getIconStr()),def_icon);
		shijia_menu.setScaleType(ImageView.ScaleType.FIT_XY);
		shijia_text.setText(spreadList.get(3).getTitle());
	}
	@Override
	protected void onRestart() {
		// Refetches on return to the activity only when nothing was loaded, such as after a failed
		// or empty response. A filled list is kept.
		if(spreadList.size() == 0){
			reset();
		}
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void onClick(View view) {
		switch(view.getId()){
	    case	R.id.ll_baoyang:
	    	whatToDo(0);
	    	break;
	    case	R.id.ll_shijia:
	    	whatToDo(3);
	    	break;
	    case	R.id.ll_jinpin:
	    	whatToDo(2);
	    	break;
	    case	R.id.ll_hujiao:
	    	whatToDo(1);
	    	break;
	    case	R.id.home_menu:
	    	// Both branches first make the menu visible so the animation can be seen. Expanded
	    	// collapses with the out animation and plus icon, and collapsed expands with the in
	    	// animation and minus icon.
	    	if(menu_show_flag){
	    		relate_level_menu.setVisibility(View.VISIBLE);
	    		AnimationShowMenu.startAnimationsOut(relate_level_menu, 500, 100);
	    		home_menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_plus));
	    		menu_show_flag = false;
			}else{
				relate_level_menu.setVisibility(View.VISIBLE);
				AnimationShowMenu.startAnimationsIn(relate_level_menu, 500);
				home_menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_minus));
				menu_show_flag = true;
			}
			break;
	    }
	}

	private void reset() {
		// A visible loading view is taken to mean a request is in flight, so a second tap only
		// shows a wait toast instead of starting an overlapping load.
		if(!(loading.getVisibility() == View.VISIBLE)){
			loading.setVisibility(View.VISIBLE);
			emptytext.setVisibility(View.GONE);
			// Cleared before refetching, because onSuccess appends to the list and would otherwise
			// add the new items after the old ones.
			spreadList.clear();
			getSpreadList();
		}else{
			Toast.makeText(getApplicationContext(), R.string.loading_wait, 1000).show();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	   return super.onKeyDown(keyCode, event); 
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	protected void onPause() {
		super.onPause();
	};
	private void getSpreadList() {
		// Obtained from mHandler so that sendMessage delivers it there. The same Message object is
		// shared by every callback below.
		Message msg = mHandler.obtainMessage();
		// Stays ADVFAIL unless a "showmenu" object is parsed. The finally block sends the message
		// exactly once per onSuccess call, whatever the outcome.
		msg.what	=	ADVFAIL;
		DHotelRequestParams rsparams = new DHotelRequestParams();
		DHotelResponseHandler handler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject obj) {
				// A cached reply goes through exactly the same parsing and message posting as a
				// live one.
				onSuccess(obj);
			}
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					Utils.Log(TAG, obj.toString());
					if(obj.has("showmenu")){
						// Expects showmenu.showpicfile to be an array. Each element becomes a Data
						// in array order, and that order decides which slot it fills. If parsing
						// throws partway, the items already added stay in spreadList, but msg.what
						// remains ADVFAIL, so the error text is shown.
						JSONArray array = obj.getJSONObject("showmenu").getJSONArray("showpicfile");
						for(int i=0;i<array.length();i++){
							Data data = new Data(array.getJSONObject(i));
							spreadList.add(data);
						}
						msg.what = ADVSUCCES;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DHotelApplication.getContext(), R.string.article_server_error, 1000).show();
				}finally{
					mHandler.sendMessage(msg);
				}
				
			}

			@Override
			public void onFailure(Throwable error) {
				// Posts the message with ADVFAIL unchanged, giving the error text, plus a toast
				// about the network.
				mHandler.sendMessage(msg);
				Toast.makeText(DHotelApplication.getContext(), R.string.article_nonet, 1000).show();
			}
		};
		DHotelRestClient.post(this, "showmenu", rsparams, handler);
	}
	/**
	 * Mirrors getSpreadList for the "share" request. A reply without a "share" object, a parse
	 * error or a network failure all post GETSMSFAIL, which shows the sms_error toast.
	 */
	private void getSMSBody() {
		Message msg = mHandler.obtainMessage();
		msg.what	=	GETSMSFAIL;
		DHotelRequestParams rsparams = new DHotelRequestParams();
		DHotelResponseHandler handler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject obj) {
				onSuccess(obj);
			}
			@Override
			public void onSuccess(JSONObject obj) {
				try {
					Utils.Log(TAG, obj.toString());
					if(obj.has("share")){
						JSONObject jb = obj.getJSONObject("share");
						smsString = new SMSString(jb);
						msg.what = GETSMSSUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					mHandler.sendMessage(msg);
				}
				
			}

			@Override
			public void onFailure(Throwable error) {
				mHandler.sendMessage(msg);
			}
		};
		DHotelRestClient.post(this, "share", rsparams, handler);
	}
	/**
	 * location indexes spreadList. A location past its end, as for an empty slot, or a category
	 * not listed here does nothing.
	 */
	private void whatToDo(int location){
		if(location >= spreadList.size()) return;
		Data info = spreadList.get(location);
		switch(info.getCategory()){
		case 1://拨打电话
			Intent intent = new Intent(this,CallHotlineActivity.class);
			intent.putExtra("titlename", info.getTitle());
			startActivity(intent);
			 break;
		case 2://查询地图
			// Uses the static coordinates and keyword held by LogoActivity, not anything from the
			// slot's Data.
			Utils.getMap(LogoActivity.latitude, LogoActivity.longitude, LogoActivity.map_keyword, this);
			break;
		case 3://查看消息
			Intent intent2 = new Intent(MenuFor4SActivity.this,MessageActivity.class);
			startActivity(intent2);
			break;
		case 4://发送短信
			// Asynchronous: the composer opens later, from mHandler, once the share text is
			// fetched.
			getSMSBody();
			break;
		case 5://业务列表
			Intent intent5 = new Intent(MenuFor4SActivity.this,BusinessActivity.class);
			intent5.putExtra("titlename", info.getTitle());
			startActivity(intent5);
			break;
		case 6://收藏夹
			Intent intent6 = new Intent(MenuFor4SActivity.this,MyfavActivity.class);
			startActivity(intent6);
			break;
		case 8://静态分类 分类分为两种,一种文章,一种产品
			Intent	intent8	=	new	Intent();
			int	catlevel8	=	info.getClevel();
			int	showtype8	=	info.getShowtype();
			int	finalcat8	=	info.getFinalcat();
			intent8.putExtra("cid", info.getCate());
			intent8.putExtra("titlename", info.getTitle());
			intent8.putExtra("showtype", showtype8);
			intent8.putExtra("clevel", catlevel8);
			// Example: finalcat 1 opens the product list whatever showtype is. finalcat 0 with
			// showtype 2 opens the grid view. finalcat 0 with showtype 1 falls through to
			// CategoryActivity.
			if(finalcat8==1){
				intent8.setClass(MenuFor4SActivity.this,	ProductsListActivity.class);
			}	else	if(finalcat8==0&&showtype8==2){
				intent8.setClass(MenuFor4SActivity.this,	CategoryForGridActivity.class);
			}	else	{
				intent8.setClass(MenuFor4SActivity.this,	CategoryActivity.class);
			}
			intent8.putExtra("titlename", info.getTitle());
			startActivity(intent8);
			break;
		case 9://文章
			info.getCate();
			int	catlevel	=	info.getClevel();
			int	showtype	=	info.getShowtype();
			int	finalcat	=	info.getFinalcat();
			Intent	intent9	=	new	Intent();
			intent9.putExtra("showtype", showtype);
			intent9.putExtra("clevel", catlevel);
			// finalcat 1 opens the article list, and finalcat 0 opens the article category screen.
			if(finalcat==1){
				intent9.setClass(MenuFor4SActivity.this,	ArticlesListActivity.class);
			}	else	if(finalcat==0){
				intent9.setClass(MenuFor4SActivity.this,	ArticleCategoryActivity.class);
			}
			intent9.putExtra("titlename", info.getTitle());
			intent9.putExtra("cid", info.getCate());
			startActivity(intent9);
			break;
		case 10://我的信息
			Intent intent10 = new Intent(MenuFor4SActivity.this,ViewFeedBackActivity.class);
			intent10.putExtra("titlename", info.getTitle());
			startActivity(intent10);
			break;
		case 11://app开放平台
			// Switches the main screen's tab host to the tab at index 2 instead of starting an
			// activity.
			MainActivity.mTabHost.setCurrentTab(2);
			break;
		case 12:
			int showtype12 = info.getShowtype();
			Intent intent12 = new Intent();
			// showtype 2 opens the map screen. Every other value, including 1, opens the shop
			// screen.
			switch (showtype12) {
			case 1:
				intent12.setClass(MenuFor4SActivity.this, ShopActivity.class);
				break;
			case 2:
				intent12.setClass(MenuFor4SActivity.this, MyMapActivity.class);
				break;
			default:
				intent12.setClass(MenuFor4SActivity.this, ShopActivity.class);
				break;
			}
			intent12.putExtra("titlename", info.getTitle());
			startActivity(intent12);
			break;
		case 20:// 加载网页
			Intent intent20 = new Intent(MenuFor4SActivity.this,LoadUrlActivity.class);
			intent20.putExtra("titlename", info.getTitle());
			intent20.putExtra("webViewUrl", info.getWebUrl());
			startActivity(intent20);
			break;
		case 21:// 在线服务
			Intent intent21 = new Intent(MenuFor4SActivity.this,AppointmentActivity.class);
			// The category is passed as a string extra. A title is set only for cate 1 and cate 3,
			// so any other value starts the form with no "titlename" extra.
			int i = info.getCate();
			intent21.putExtra("cate", String.valueOf(i));
			if(i==1){
				intent21.putExtra("titlename", getResources().getString(R.string.appa_form_1));
			} else if(i==3){
				intent21.putExtra("titlename", getResources().getString(R.string.appa_form_2));
			}
			startActivity(intent21);
			break;
		case 22:// 产品荟
			Intent intent22 = new Intent(MenuFor4SActivity.this,ProductBoutiqueActivity.class);
			intent22.putExtra("titlename", info.getTitle());
			startActivity(intent22);
			break;
		}
	}
}
