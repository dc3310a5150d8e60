/*
 * Shows a map with two sets of markers: shop locations and a single corporate location. onCreate
 * makes sure the application-wide BMapManager exists and is started, sets up the map at zoom 5,
 * and then sends two asynchronous POST requests. Each response callback parses JSON into Shop
 * objects held in fields and posts a Message to its own Handler. On success, that Handler builds
 * an OverItemT overlay with its own marker image and adds it to the map. The manager is stopped in
 * onPause and restarted in onResume.
 */
package com.weldelio.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.weldelio.DHotelApplication;
import com.weldelio.R;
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
 * 地图商家
 *
 */
public class MyMapActivity extends MapActivity{

	/**
	 * GETSHOP_SUCESS is the only message code either handler acts on, so GETSHOP_ERROR
	 * messages are dropped silently.
	 */
	private static final String TAG = "MyMapActivity";

	/**
	 * Each request's Message is created with GETSHOP_ERROR and is switched to GETSHOP_SUCESS only
	 * after its response parses without an exception.
	 */
	private static final int GETSHOP_SUCESS = 259;
	private static final int GETSHOP_ERROR = 260;
	private Button goHomeButton;
	private TextView topTitle;
	/**
	 * Static, so it holds the view of the most recently created instance, and both handlers add
	 * overlays to whatever view it holds when they run.
	 */
	static MapView mMapView = null;

	/**
	 * Read back at the end of onCreate, after the controller has been set to zoom 5.
	 */
	int iZoom=0;

	/**
	 * Filled by the shop-list response, which clears it before each parse; mHandler passes it to
	 * the overlay.
	 */
	private List<Shop> shops = new ArrayList<Shop>();
	/**
	 * Replaced only when the response carries a non-empty "getcorpinfodetail" object; otherwise it
	 * keeps the default-constructed Shop.
	 */
	private Shop corDetail = new Shop();
	

	/**
	 * Set from the response's "totalcount" when present; optInt falls back to 0 if the value is
	 * not an int.
	 */
	private int mtotalcount = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		
		String titlename = getIntent().getStringExtra("titlename");
		initView(titlename);
		// 使用地图sdk前需先初始化BMapManager.
		DHotelApplication app = (DHotelApplication) this.getApplication();
		// The manager is kept on the application object, so it is created and initialised with the
		// app key once, and later instances only start it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new DHotelApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图sdk,请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.mapview);
		// The map view exists only after initMapActivity, which needs the started manager; that is
		// why this order is kept.
		mMapView.setBuiltInZoomControls(true);
		
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.getController().setZoom(5);
		// Both requests are asynchronous and independent, so their overlays can be added in either
		// order.
		getShopList();
		
		getCorDetail();
		
		iZoom = mMapView.getZoomLevel();
	}

	public void initView(String titlename) {
		
		goHomeButton = (Button) findViewById(R.id.gohome_btn);
		goHomeButton.setVisibility(View.VISIBLE);
		goHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		topTitle = (TextView) findViewById(R.id.title_name);
		topTitle.setText(titlename);
	}
	/**
	 * Turns a list of shops into map items. boundCenterBottom anchors the marker image so that its
	 * bottom centre sits on each point.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Drawable marker;
		private Context mContext;

		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		public OverItemT(Drawable marker, Context context, int size,
				List<Shop> shops) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			this.mContext = context;
			
			// A null or empty list gives an overlay with zero items; populate still runs so size()
			// and createItem stay consistent.
			if(null != shops && shops.size()>0){
				for (Shop shop : shops) {
					Log.i(TAG, shop.getAddress());
					String shopname = shop.getName();
					// Only an empty name is replaced with the headquarters label; the equals call
					// on the literal also tolerates a null name.
					if(("").equals(shop.getName())){
						shopname = "总部";
					}
					try{
					// Degrees are scaled to microdegrees and truncated, e.g. "39.915" becomes
					// 39915000. A null or non-numeric coordinate throws here, so that shop is
					// skipped with a toast while the others are still added.
					mGeoList.add(new OverlayItem(new GeoPoint((int)(Double.parseDouble(shop.getLatitude()) * 1e6),
							(int)(Double.parseDouble(shop.getLongitude()) * 1e6)), shopname, ""));
					}catch(Exception ex){
						Toast.makeText(getApplicationContext(), "数据有错误.", Toast.LENGTH_LONG).show();
					}
				}
			}
			populate(); // createItem(int)方法调用之前,该方法一定要被调用
		}

		/**
		 * Re-runs populate so the overlay picks up changes made to mGeoList.
		 */
		public void updateOverlay() {
			populate();
		}

		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			/**
			 * 显示标注标题
			 */
			Projection projection = mapView.getProjection();
			// Each title is drawn in bold blue text, 60 px left of and 30 px above the item's
			// projected pixel point, and before super.draw, so the markers paint over the text.
			for (int i = size() - 1; i >= 0; i--) {
				OverlayItem overLayItem = getItem(i);
				String str = overLayItem.getTitle();

				// 将地理坐标转换为像素坐标
				Point point = projection
						.toPixels(overLayItem.getPoint(), null);
				Paint paint = new Paint();
				paint.setColor(Color.BLUE);
				paint.setTextSize(25);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				canvas.drawText(str, point.x - 60, point.y - 30, paint);
			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			// Called by populate for indexes 0 to size()-1, so items map one-to-one onto mGeoList.
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// A tapped item receives focus, and returning true consumes the tap.
			setFocus(mGeoList.get(i));
			return true;
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			return super.onTap(arg0, arg1);
		}

	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		DHotelApplication app = (DHotelApplication) this.getApplication();
		// onResume starts the manager without a null check, so it relies on onCreate having
		// created it.
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		DHotelApplication app = (DHotelApplication) this.getApplication();
		app.mBMapMan.start();
		super.onResume();
	}
	
	public void getShopList() {
		try {
			// One Message per request, sent exactly once from either the finally block of
			// onSuccess or from onFailure.
			final Message message = new Message();
			message.what = GETSHOP_ERROR;
			DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
			DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

				@Override
				public void onCacheSuccess(JSONObject response) {
					onSuccess(response);
				}

				@Override
				public void onSuccess(JSONObject response) {
					try {
						// Cleared first so each parse, cached or fresh, starts from an empty list.
						shops.clear();
						Utils.Log(TAG, response.toString());
						JSONArray jna ;
						// A response without the key still reports success and yields an overlay
						// with no items.
						if (response.has("getshoplist")) {
							jna = response.getJSONArray("getshoplist");
							for (int j = 0; j < jna.length(); j++) {
								Shop shop = new Shop(jna.getJSONObject(j), "");
								shops.add(shop);
							}
						}
						if(response.has("totalcount")){
							mtotalcount = response.optInt("totalcount", 0);
						}
						message.what = GETSHOP_SUCESS;
					} catch(Exception e){
						e.printStackTrace();
					}finally{
						// The finally block sends the message even when parsing throws, in which
						// case it still carries GETSHOP_ERROR.
						mHandler.sendMessage(message);
					}

				}

				@Override
				public void onFailure(Throwable error) {
					mHandler.sendMessage(message);
				}
			};

			DHotelRestClient.post(MyMapActivity.this, "getshoplist",
					dhotelrequestparams, dhotelresponsehandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void getCorDetail() {
		try {
			final Message message = new Message();
			message.what = GETSHOP_ERROR;
			DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
			// Asks for info type "1"; the shop-list request sends no parameters.
			dhotelrequestparams.put("infotypecode", "1");
			DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

				@Override
				public void onCacheSuccess(JSONObject response) {
					onSuccess(response);
				}

				@Override
				public void onSuccess(JSONObject response) {
					try {
						Log.i(TAG, response.toString());
						JSONObject jna ;
						if (response.has("getcorpinfodetail")) {
							jna = response.getJSONObject("getcorpinfodetail");
							// An empty JSON object keeps the current corDetail instead of building
							// a Shop with no fields.
							if(!"{}".equals(jna.toString())){
								corDetail = new Shop(jna,"11");
							}
						}
						
						message.what = GETSHOP_SUCESS;
					} catch(Exception e){
						// Set to null only on a path where message.what stays GETSHOP_ERROR, which
						// mCorDetailHandler ignores.
						corDetail = null;
						e.printStackTrace();
					}finally{
						mCorDetailHandler.sendMessage(message);
					}

				}

				@Override
				public void onFailure(Throwable error) {
					mCorDetailHandler.sendMessage(message);
				}
			};

			DHotelRestClient.post(MyMapActivity.this, "getcorpInfodetail",
					dhotelrequestparams, dhotelresponsehandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETSHOP_SUCESS:
				Drawable marker = getResources().getDrawable(
						R.drawable.core_marker);
				// Bounds are set to the image's own size before the overlay anchors them at the
				// bottom centre.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				OverItemT overitem = new OverItemT(marker, MyMapActivity.this,
						3, shops);
				// Existing overlays are not removed, so each success adds another layer.
				mMapView.getOverlays().add(overitem);
				mMapView.invalidate();
			break;
			}
		};
	};
	private Handler mCorDetailHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETSHOP_SUCESS:
				Drawable marker = getResources().getDrawable(
						R.drawable.other_marker);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				// The single corporate Shop is wrapped in a list so it goes through the same
				// overlay constructor, told apart only by other_marker.
				List<Shop> lists = new ArrayList<Shop>();
				lists.add(corDetail);
				OverItemT overitem = new OverItemT(marker, MyMapActivity.this,
						3, lists);
				mMapView.getOverlays().add(overitem);
				mMapView.invalidate();
			}
		};
	};
}
