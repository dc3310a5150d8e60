/*
 * Shows one product's details fetched from a server. onCreate reads the product id and name from
 * the intent, measures the screen, binds the views, and then posts a "showproductinfo" request.
 * The response callback parses the JSON into a ProductInfo, stores it through ProductService, and
 * sends a message to mHandler. mHandler then fills in the phone, address, image gallery and HTML
 * description, and reveals the optional rows. The gallery adapter and the selection counter read
 * info.images, so both depend on info having been set first.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.db.ProductService;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.ProductInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.StatEvent;
import com.weldelio.util.Utils;
import com.weldelio.view.GalleryFlow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品内容界面
 */
public class ProductContentActivity_B extends Activity {
	/**
	 * Message codes. A request's message starts as PRODUCTCONTENT_ERROR and becomes
	 * PRODUCTCONTENT_COMPELETED only after parsing finishes, and handleMessage acts only on the
	 * completed code.
	 */
	private static final int PRODUCTCONTENT_COMPELETED = 4;
	private static final int PRODUCTCONTENT_ERROR = 3;
	private ProductInfo info;
	private GalleryFlow galleryFlow;
	private int productID;
	private WebView detail_webview;
	private TextView selectTextview, telTextView, addressTextView,product_name_Textview;
	private View telLayout, addressLayout, apponimentLayout, theme_loading_layout;
	private TextView titlenameTvw;
	private String productName = "";
	private String telphoneStr = "",addressStr = "",bookOrNot = "",longitudeStr = "", latitudeStr = "";
	private TextView empty_view;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so the
	 * view updates below run on that thread and not in the network callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRODUCTCONTENT_COMPELETED:// 得到网络联接信息
				// info stays null when the response lacks "showproductinfo" or carries an empty
				// object. In that case nothing is filled in and the loading layout stays visible.
				if (info != null) {
					theme_loading_layout.setVisibility(View.GONE);
					addressStr = info.addressStr;
					longitudeStr = info.longitudeStr;
					latitudeStr = info.latitueStr;
					telphoneStr = info.phoneStr;

					bookOrNot = info.bookOrNot;

					telTextView.setText(telphoneStr);
					addressTextView.setText(addressStr);

					galleryFlow.setAdapter(new GalleryAdapter(
							ProductContentActivity_B.this));
					detail_webview.loadDataWithBaseURL(null, info.info,
							"text/html", "utf-8", null);
					// The phone and address rows are made visible only for non-empty strings.
					if (!telphoneStr.equals("")) {
						telLayout.setVisibility(View.VISIBLE);
					}
					if (!addressStr.equals("")) {
						addressLayout.setVisibility(View.VISIBLE);
					}
					// Only the exact value "1" shows the appointment row.
					if (bookOrNot.equals("1")) {
						apponimentLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	};
	private int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_content_b);
		// Defaults to 0 when the starting intent carries no "productid".
		productID = getIntent().getIntExtra("productid", 0);
		productName = getIntent().getStringExtra("productname");
		// Must run before any GalleryAdapter is built, because getView sizes every image from
		// width.
		setDispaly();
		initView();
		getDetail(productID);
		galleryFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					// Shows the position as one-based over the image count, so the third of five
					// images reads "3/5".
					selectTextview
							.setText((position + 1) + "" + "/" +info.images.size()+""	);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * init view
	 */
	private void initView() {
		theme_loading_layout = findViewById(R.id.theme_loading_layout);
		telLayout = findViewById(R.id.telLayout);
		addressLayout = findViewById(R.id.addressLayout);
		apponimentLayout = findViewById(R.id.appontmentLayout);
		titlenameTvw = (TextView) findViewById(R.id.title_name);
		titlenameTvw.setText(R.string.pro_detail);
		galleryFlow = (GalleryFlow) findViewById(R.id.gallery);

		selectTextview = (TextView) findViewById(R.id.selectnumTextview);
		telTextView = (TextView) findViewById(R.id.telTextview);
		addressTextView = (TextView) findViewById(R.id.addressTextview);
		product_name_Textview = (TextView) findViewById(R.id.product_name_Textview);
		product_name_Textview.setText(productName);
		empty_view = (TextView) findViewById(R.id.empty_view);
		detail_webview = (WebView) findViewById(R.id.detail_webview);
		detail_webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		detail_webview.getSettings().setCacheMode(
				WebSettings.LOAD_CACHE_ELSE_NETWORK);
		detail_webview.setBackgroundColor(0);
	
	}

	/**
	 * get gallery adapter
	 */
	class GalleryAdapter extends BaseAdapter {
		Context context;
		int padding = 0;

		public GalleryAdapter(Context context) {
			this.context = context;
			// 3 dp converted to pixels and applied as padding on all four sides of each image.
			padding = Utils.dip2px(ProductContentActivity_B.this, 3.0F);
		}

		@Override
		public int getCount() {
			return info.images.size();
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
			// A new image view is built on every call; convertView is not reused.
			SmartImageView i = new SmartImageView(
					getApplicationContext());
			
			i.setBackgroundResource(R.drawable.img_bg);
			i.setPadding(padding, padding, padding, padding);
			Integer defId = R.drawable.def_icon_m;
			WebImage eWebImage = new WebImage(info.images.get(position));
			i.setImage(eWebImage, defId);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each image is the full computed width and half as tall, for example 720 px wide
			// gives 720 × 360.
			if (width < 480) {
				i.setLayoutParams(new Gallery.LayoutParams(width, width / 2));
			} else {
				i.setLayoutParams(new Gallery.LayoutParams(width, width / 2));
			}
			return i;
			
			
		}



	}

	/**
	 * set disp
	 */
	private void setDispaly() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		width = dm.widthPixels;
		height = dm.heightPixels;

		// On screens 320 px wide or narrower, width and height are scaled by density and rounded
		// up, so 320 at density 1.5 becomes 480.
		if (width <= 320) {
			width = (int) Math.ceil(width * density);
			height = (int) Math.ceil(height * density);
		}
	}

	/**
	 * get productdetail
	 * 
	 * @param pid
	 */
	private void getDetail(int pid) {
		DHotelRequestParams requestParams = new DHotelRequestParams();
		requestParams.put("productid", pid + "");
		StatEvent.doStatEvent(getApplicationContext(), "sh", "VP01", "", pid
				+ "", Utils.Utf8URLencode(
				getResources().getString(R.string.look_detail)));
		// One Message is shared by all callbacks and sent once per outcome. Its what field starts
		// as the error code.
		final Message msg = new Message();
		msg.what = PRODUCTCONTENT_ERROR;
		DHotelResponseHandler handler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject jsonobject) {
				// A cached response goes through the same parsing path as a fresh one.
				onSuccess(jsonobject);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Log.i("content", response.toString());
					if (response.has("showproductinfo")) {
						JSONObject jo = response
								.getJSONObject("showproductinfo");
						Log.i("content", jo.toString());
						// An empty JSON object leaves info unchanged instead of building an empty
						// ProductInfo.
						if (!jo.toString().equals("{}")) {
							info = new ProductInfo(jo);
							ProductService.addProduct(info);
						}

					}
					// Reached only if getJSONObject and the ProductInfo constructor did not throw.
					// On a JSONException, what stays as the error code, and finally still sends
					// the message.
					msg.what = PRODUCTCONTENT_COMPELETED;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Throwable error) {
				mHandler.sendMessage(msg);
			}

		};

		// Without a network connection no request is made and no message is sent, so the loading
		// layout is never hidden.
		if (Utils.isNetWork(this)) {
			DHotelRestClient.post(this,
					"showproductinfo", requestParams,
					handler);
		}
	}

	/**
	 * productlist call tel
	 * 
	 * @param v
	 */
	public void calltel(View v) {
		// Dashes are stripped before dialing, so "010-1234" becomes "0101234".
		String telNumStr = telphoneStr.replace("-", "");
		Utils.getActionCall(ProductContentActivity_B.this, telNumStr);
	}

	/**
	 * productlist locaiton map
	 * 
	 * @param v
	 */
	public void locationMap(View v) {
		// Uses the coordinate strings copied in handleMessage, which are empty until a response
		// arrives.
		Utils.getMap(latitudeStr, longitudeStr, LogoActivity.map_keyword,
				ProductContentActivity_B.this);
	}

	/**
	 * productlist goto appointment
	 * 
	 * @param v
	 */
	public void goAppointment(View v) {
		Intent intent = new Intent(ProductContentActivity_B.this,
				AppointmentActivity.class);
		intent.putExtra("cate", "3");
		intent.putExtra("titlename",
				"\u9884\u7ea6\u5355\u54c1");
		// The appointment screen receives the same product id and name that this activity was
		// started with.
		intent.putExtra("productID", productID);
		intent.putExtra("productname", productName);
		startActivity(intent);
	}

	/**
	 * goto homepage
	 */
	public void goHome(View v) {
		// Closes this screen, returning to whatever activity started it.
		finish();
	}

}
