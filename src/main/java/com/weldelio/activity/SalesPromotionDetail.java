/*
 * Shows one sales promotion full screen: onCreate reads the "id" extra, builds the views and posts
 * a "showactive" request, and the reply is parsed into a SalesPromotionList. The network callbacks
 * never touch views. They only fill fields and send a message code to mHandler, which replaces the
 * loading layout with either the picture pager and overlay buttons or the empty view. Both retry
 * paths, the refresh button and returning from wireless settings, go through mHandler with a
 * delayed PRODUCTCONTENT_AGAIN. Store checks local favourites before posting "savefavorite", and
 * share passes the loaded promotion to Share through the application object.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import com.weldelio.util.NetUtil;
import com.weldelio.util.StatEvent;
import com.weldelio.util.Utils;
import com.weldelio.view.ContentPageControlView;
import com.weldelio.view.ProductViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesPromotionDetail extends Activity implements View.OnClickListener{

	
	protected static final String TAG = null;
	private Button backBtn ;
	private Button refreshBtn,setNetBtn;
	private LinearLayout introLayout;
	private Button storeBtn,shareBtn;
	private LinearLayout bottomLayout,empty_view,loadingLayout;
	private View emptyView;
	/**
	 * The raw "id" extra, kept so that PRODUCTCONTENT_AGAIN can parse it again and repeat the same
	 * request.
	 */
	private String flag_id;
	//favoritestype 2 活动收藏夹 
	private List<String> showpicfiles = new ArrayList<String>();
	private ProductViewGroup viewGroup;
	private TextView des,title,emtv;
	private ContentPageControlView pvm;
	private SalesPromotionList mSalesPromotionList;
	/**
	 * Message codes read by mHandler; it also handles the literal code 1000, which calls setHide.
	 */
	private static final int SALESPROMOTION_DETAIL_INFO_FAIL = 0;
	private static final int SALESPROMOTION_DETAIL_INFO_SUCCESS = 1;
	private static final int PRODUCTCONTENT_AGAIN = 2;
	private static final int STORE_FAIL = 3;
	private static final int STORE_SUCCESS = 4;
	private int mWindowWidth;
	/**
	 * Start index passed to generatePageControl in setData; nothing in this class changes it from
	 * 0.
	 */
	public int pos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen(true);
		setContentView(R.layout.sales_promotion);
		String id_string = getIntent().getStringExtra("id");
		// The extra must be a decimal integer string, because parseInt throws on null or other
		// text before initview runs.
		int id = Integer.parseInt(id_string);
		flag_id = id_string;
		// Must run before the request, because every mHandler case reads the view fields set here.
		initview();
		getActiviteDetailInfo(id);
	}
	
	/**
	 * Logs a stat event for the promotion, then posts {"id": id} to "showactive". The reply
	 * handler stores its result in mSalesPromotionList and reports the outcome to mHandler.
	 */
	void getActiviteDetailInfo(int id) {
		try {
			DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
			dhotelrequestparams.put("id", String.valueOf(id));
			StatEvent.doStatEvent(getApplicationContext(),
					"sh", "PT03", "", String.valueOf(id),
					Utils.Utf8URLencode(getResources().getString(R.string.look_activity_list01)));
			DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

				@Override
				public void onCacheSuccess(JSONObject jsonobject) {
					// A cached reply is parsed exactly like a fresh one.
					onSuccess(jsonobject);
				}

				@Override
				public void onSuccess(JSONObject jsonobject) {
					Message msg = new Message();
					// Starts as a failure, so only a reply that passes every step below is
					// reported as a success.
					msg.what = SALESPROMOTION_DETAIL_INFO_FAIL;
					try {
						Utils.Log(TAG, jsonobject.toString());
						// A reply without "showactive" sends the failure code and leaves
						// mSalesPromotionList as it was.
						if (jsonobject.has("showactive")) {
							JSONObject jObject = jsonobject.getJSONObject("showactive");
							mSalesPromotionList = new SalesPromotionList();
							JSONArray jsa = jObject.getJSONArray("showpicfile");
							// Pictures of an earlier, failed or repeated reply are dropped first.
							showpicfiles.clear();
							// For example, a "showpicfile" array of three objects gives three
							// trimmed URLs; an entry without "pic" adds an empty string, not a
							// gap.
							for (int i = 0; i < jsa.length(); i++) {
								JSONObject jObject2 = jsa.getJSONObject(i);
								String image = jObject2.optString("pic", "").trim();
								showpicfiles.add(image);
							}
							mSalesPromotionList.setShowpicfiles(showpicfiles);
							String endtime = jObject.optString("endtime", "").trim();
							mSalesPromotionList.setEndtime(endtime);
							mSalesPromotionList.setBegintime(jObject.optString("begintime", "").trim());
							mSalesPromotionList.setSubject(jObject.optString("subject", "").trim());
							String showpic = jObject.optString("showpic", "").trim();
							mSalesPromotionList.setShowpic(showpic);
							mSalesPromotionList.setIntro(jObject.optString("intro", "").trim());
							// The id comes from the request argument, not from the reply.
							mSalesPromotionList.setId(String.valueOf(id));
							mSalesPromotionList.setShareImage(new WebImage(showpic));
							ProductService.addSalesPromotion(mSalesPromotionList);
							msg.what = SALESPROMOTION_DETAIL_INFO_SUCCESS;
						}
					} catch (Exception e) {
						// A promotion that failed to parse is not kept, so onRestart can load it
						// again.
						mSalesPromotionList = null;
						e.printStackTrace();
					}
					finally{
						// Exactly one message is sent per reply, whether parsing succeeded, failed
						// or threw.
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					Utils.Log(TAG, throwable.toString());
					Message message = new Message();
					message.what = SALESPROMOTION_DETAIL_INFO_FAIL;
					mHandler.sendMessage(message);
				}
			};
			DHotelRestClient.post(this, "showactive", dhotelrequestparams, dhotelresponsehandler);
		} catch (Exception e) {
			// If building or posting the request throws, no message reaches mHandler and the
			// loading layout stays as it was.
			e.printStackTrace();
		}
	}
	
	private void initview() {
		// emptyView and empty_view both look up R.id.empty_view, so they are the same view under
		// two types.
		emptyView = findViewById(R.id.empty_view);
		refreshBtn = (Button) findViewById(R.id.refresh_net);
		setNetBtn = (Button) findViewById(R.id.set_net);
		emtv = (TextView) findViewById(R.id.nonet_text);
		refreshBtn.setOnClickListener(this);
		setNetBtn.setOnClickListener(this);
		
		bottomLayout =(LinearLayout) findViewById(R.id.bottomLayout);
		introLayout = (LinearLayout)findViewById(R.id.intro);
		loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		// Loading is shown from the start and is hidden again only by a success or failure
		// message.
		loadingLayout.setVisibility(View.VISIBLE);
		
		empty_view = (LinearLayout) findViewById(R.id.empty_view);
		des = (TextView)findViewById(R.id.des);
		title = (TextView)findViewById(R.id.title);
		pvm = (ContentPageControlView) findViewById(R.id.pageControl);
		backBtn =  (Button)findViewById(R.id.back);
		storeBtn =  (Button)findViewById(R.id.store);
		shareBtn =  (Button)findViewById(R.id.share);
		backBtn.setOnClickListener(this);
		storeBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		viewGroup = (ProductViewGroup)findViewById(R.id.my_priview_group);
		mWindowWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
	}
	
	/**
	 * Created as a field of the activity, so it runs on the thread that constructed it. The view
	 * changes for every network result happen here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SALESPROMOTION_DETAIL_INFO_SUCCESS:
				loadingLayout.setVisibility(View.GONE);
				 // On success the list is normally set. Without it, the empty view shows "nodata",
				 // and its refresh and settings buttons are hidden.
				 if (null != mSalesPromotionList) {
					 setData();
					 backBtn.setVisibility(View.VISIBLE);
					 storeBtn.setVisibility(View.VISIBLE);
					 shareBtn.setVisibility(View.VISIBLE);
					 introLayout.setVisibility(View.VISIBLE);
				 }else {
					 backBtn.setVisibility(View.VISIBLE);
					 emptyView.setVisibility(View.VISIBLE);
					 refreshBtn.setVisibility(View.GONE);
					 setNetBtn.setVisibility(View.GONE);
					 emtv.setText(R.string.nodata);
				}
				
				break;
			case SALESPROMOTION_DETAIL_INFO_FAIL:
				loadingLayout.setVisibility(View.GONE);
				// The empty view keeps its refresh and settings buttons here, so the user can
				// retry.
				backBtn.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.VISIBLE);
				break;
			case PRODUCTCONTENT_AGAIN:
				// The network is checked again when the delayed message runs, not only when the
				// retry was requested.
				if (Utils.isNetWork(SalesPromotionDetail.this)) {
					loadingLayout.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					getActiviteDetailInfo(Integer.parseInt(flag_id));
				}else {
					loadingLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				
				break;
				case STORE_FAIL:
					Toast.makeText(SalesPromotionDetail.this, R.string.store_fail, Toast.LENGTH_SHORT).show();
					break;
				case STORE_SUCCESS:
					Toast.makeText(SalesPromotionDetail.this, R.string.store_success, Toast.LENGTH_SHORT).show();
					break;
			case 1000:
				setHide();
				break;
			default:
				break;
			}
		};
	};
	
	
	/*
	 * 设置数据
	 */
	public void setData() {
		
		des.setText( mSalesPromotionList.getIntro());
		title.setText(mSalesPromotionList.getSubject());
		// One image view per picture URL, with def_icon_m shown until it loads, in place of those
		// of an earlier reply. With no pictures the page control gets a count of 0.
		viewGroup.removeAllViews();
		for(int i=0;i<mSalesPromotionList.getShowpicfiles().size();i++) {
			String url = mSalesPromotionList.getShowpicfiles().get(i);
			SmartImageView smartImageView = new SmartImageView(this);
			smartImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Integer defaultIcon = R.drawable.def_icon_m;
			smartImageView.setImage(new WebImage(url), defaultIcon);
			viewGroup.addView(smartImageView);
		}
		// Three URLs give three child views, so the page control gets a count of 3.
		pvm.setCount(viewGroup.getChildCount());
		pvm.generatePageControl(pos);
		viewGroup.setScrollToScreenCallback(pvm);
		// The group gets this handler, so messages it sends, such as 1000, are handled by
		// mHandler.
		viewGroup.setHandler(mHandler);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the full-screen and no-limits window flags set in onCreate.
		fullScreen(false);
		
	}

	//点击隐藏显示
	public void setHide() {
		// The intro layout's visibility decides the direction, and all five views follow it
		// together. Each view gets its own new Animation instance.
		if (introLayout.getVisibility() == View.VISIBLE) {
			introLayout.startAnimation(outFadeAnimation());
			backBtn.startAnimation(outFadeAnimation());
			storeBtn.startAnimation(outFadeAnimation());
			shareBtn.startAnimation(outFadeAnimation());
			bottomLayout.startAnimation(outFadeAnimation());
			introLayout.setVisibility(View.GONE);
			backBtn.setVisibility(View.GONE);
			storeBtn.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			introLayout.startAnimation(inFadeAnimation());
			backBtn.startAnimation(inFadeAnimation());
			storeBtn.startAnimation(inFadeAnimation());
			shareBtn.startAnimation(inFadeAnimation());
			bottomLayout.startAnimation(inFadeAnimation());
			introLayout.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			storeBtn.setVisibility(View.VISIBLE);
			shareBtn.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fades from 20% to full opacity over 600 ms, slowly at first and then faster.
	 * outFadeAnimation is the same in reverse, ending at 10%.
	 */
	public static Animation inFadeAnimation() {
		Animation infade = new AlphaAnimation(0.2f, 1.0f);
		infade.setDuration(600);
		infade.setInterpolator(new AccelerateInterpolator());
		return infade;
	}

	/** 渐变隐藏 **/
	public static Animation outFadeAnimation() {
		Animation outfade = new AlphaAnimation(1f, 0.1f);
		outfade.setDuration(600);
		outfade.setInterpolator(new AccelerateInterpolator());
		return outfade;
	}
	
	//全屏模式
	private void fullScreen(boolean enable) {
		// Sets or clears both flags together, so calling it with false undoes what true did.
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
	/**
	 * Set when the user opens wireless settings; onRestart reloads only while this is true and
	 * flips it back.
	 */
	private boolean flag = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh_net:
			if (Utils.isNetWork(getApplicationContext())) {
				loadingLayout.setVisibility(View.VISIBLE);
				// The network is checked again when the delayed message runs.
				mHandler.sendEmptyMessageDelayed(PRODUCTCONTENT_AGAIN, 1000);
			}else {
				Toast.makeText(getApplicationContext(), R.string.nonet, 1000).show();
			}
			break;
		case R.id.set_net:
			flag = !flag;
			startActivityForResult(
			        new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.store:
			// Requires a loaded promotion, because its id is parsed as an int. A positive result
			// from the local check means it is already stored as favourite type 2, so no request
			// is sent.
			int favid = ProductService.checkProductMyfavExist(Integer.parseInt(mSalesPromotionList.getId()), 2);
			if (favid > 0) {
				Toast.makeText(getApplicationContext(), R.string.store_ed, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, R.string.store_ing, Toast.LENGTH_SHORT).show();
				doStore(Integer.parseInt(mSalesPromotionList.getId()));
			}
			break;
		case R.id.share:
			DHotelApplication dHotelApplication = (DHotelApplication) getApplication();
			// Share reads the promotion from this application field, not from the intent.
			dHotelApplication.mSalesPromotionList = mSalesPromotionList;
			Intent intent = new Intent(this,Share.class);
			intent.putExtra("favoritestype", 2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads only when the user came back from wireless settings and nothing has loaded yet.
		// The retry is sent after 1 s if NetUtil.firstRetry was set, which is cleared here; otherwise after
		// 5 s.
		if (mSalesPromotionList == null && flag) {
			flag = !flag;
			loadingLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// The back button is hidden while loading, and a success or failure message shows it
			// again.
			backBtn.setVisibility(View.GONE);
			if (NetUtil.firstRetry) {
				NetUtil.firstRetry = !NetUtil.firstRetry;
				mHandler.sendEmptyMessageDelayed(PRODUCTCONTENT_AGAIN, 1000);
			}else {
				mHandler.sendEmptyMessageDelayed(PRODUCTCONTENT_AGAIN, 5000);
			}
		}
	}
	
	//网络请求收藏
		private void doStore(int id) {
			// Posts productid and favoritestype 2 to "savefavorite". When the network is down, it
			// shows a toast and sends no request and no message.
			DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
			dHotelRequestParams.put("productid", String.valueOf(id));
			dHotelRequestParams.put("favoritestype", "2");
			// This message is never sent itself; it only holds the result code that is passed to
			// sendEmptyMessage.
			final Message msg = new Message();
			msg.what = STORE_FAIL;
			DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {

				@Override
				public void onCacheSuccess(JSONObject jsonobject) {
					onSuccess(jsonobject);
				}

				@Override
				public void onSuccess(JSONObject jsonobject) {
					try {
						Utils.Log(TAG, jsonobject.toString());
						if (jsonobject.has("savefavorite")) {
							JSONObject jObject = jsonobject.getJSONObject("savefavorite");
							String  result =  jObject.optString("result").trim();
							// Only result "succeed" counts as stored. For example,
							// {"result":"succeed","favoritesid":57} records favourite 57 locally,
							// and a reply without favoritesid records 1.
							if (null != result && result.equals("succeed")) {
								int favoritesid = jObject.optInt("favoritesid", 1);
								ProductService.updateMyfav(Integer.parseInt(mSalesPromotionList.getId()), favoritesid, 2);
								msg.what = STORE_SUCCESS;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
						// STORE_FAIL is sent for a missing key, any other result or a parse error.
						mHandler.sendEmptyMessage(msg.what);
					}
				}
				
				@Override
				public void onFailure(Throwable throwable) {
					mHandler.sendEmptyMessage(msg.what);
				}
			};
		
			if(Utils.isNetWork(this)){
				DHotelRestClient.post(this, "savefavorite", dHotelRequestParams, dHotelResponseHandler);
			}else{
				Toast.makeText(getApplicationContext(), R.string.net_store, 1000).show();
			}
		}
}
