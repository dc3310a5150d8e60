/*
 * Shows one company's detail page: a picture gallery with a position counter, phone, address and
 * HTML description, plus a row linking to other shops when the server reports any. onCreate
 * measures the screen, sets the title and starts two independent requests. getShopList loads the
 * company record into shop, and getShopCount reads how many shops exist into mtotalcount. Both
 * reply handlers post only a message code to mHandler, which updates the views; the two requests
 * use distinct codes so they can share it. Phone and map taps need shop and do nothing until it
 * has loaded.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Configures;
import com.weldelio.model.Promotion;
import com.weldelio.model.Shop;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;
import com.weldelio.view.GalleryFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BusinessActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "BusinessActivity";
	/**
	 * Codes for the company-detail request; GETSHOP_COUNT_ERROR and GETSHOP_COUNT_SUCESS below
	 * belong to the count request.
	 */
	private static final int GETSHOP_SUCESS = 0x101;
	private static final int GETSHOP_ERROR = 0x102;
	private GalleryFlow galleryFlow;
	private TextView yadd, ytel, ycontent,other_qiye;
	private TextView topTitle;
	private TextView selectTextview;
	private TextView emptyView;
	private Button goHomeButton;
	private LinearLayout loading;
	private RelativeLayout rl_other_qiye;
	private int galleryflg = 0;

	private List<Promotion> promotionList = new ArrayList<Promotion>();
	/**
	 * Company record from the detail reply. It stays null until a reply holds a non-empty company
	 * object, and is reset to null when parsing throws.
	 */
	private Shop shop = null;
	/**
	 * Screen size in pixels measured by setDispaly; width sets the gallery image size.
	 */
	private int width, height;
	private int prodcuttype;
	private static final int GETSHOP_COUNT_ERROR = 1;
	protected static final int GETSHOP_COUNT_SUCESS = 2;
	/**
	 * Shop count from the count reply; 0 until it arrives or when the server reports none.
	 */
	private int mtotalcount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiye);
		setDispaly();
		prodcuttype = Configures.prodcuttype;
		String titlename=getIntent().getStringExtra("titlename");
		initview(titlename);
		// Runs after initview, which makes the home button visible, so product type 3 ends with it
		// hidden.
		if(prodcuttype==3){
			goHomeButton.setVisibility(View.GONE);
		}
		getShopList();
		// The count request uses an empty address and the first page; only its totalcount is read.
		getShopCount("", 1);
	}

	private void initview(String titlename) {
		goHomeButton = (Button) findViewById(R.id.gohome_btn);
		goHomeButton.setVisibility(View.VISIBLE);
		goHomeButton.setOnClickListener(this);
		topTitle = (TextView) findViewById(R.id.title_name);
		// A missing or empty title falls back to the main_menu_order string.
		if(titlename==null||titlename.equals("")){
			titlename=getString(R.string.main_menu_order);
		}
		topTitle.setText(titlename);
		loading = (LinearLayout) findViewById(R.id.theme_loading_layout);
		emptyView = (TextView) findViewById(R.id.empty_view);
		rl_other_qiye=(RelativeLayout)findViewById(R.id.rl_other_qiye);
		// Tapping the empty view retries the detail request with the loading layout shown again.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				getShopList();
			}
		});
		galleryFlow = (GalleryFlow) findViewById(R.id.gallery);
		selectTextview = (TextView) findViewById(R.id.selectnumTextview);
		ytel = (TextView) findViewById(R.id.y_tel);
		yadd = (TextView) findViewById(R.id.y_add);
		ycontent = (TextView) findViewById(R.id.y_info);
		other_qiye=(TextView)findViewById(R.id.other_qiye);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETSHOP_COUNT_SUCESS:
				// A count of 0 leaves the row unchanged; otherwise the business_other string is
				// formatted with the count and the row is shown.
				if(mtotalcount!=0){
					other_qiye.setText(String.format(getResources().getString(R.string.business_other), mtotalcount));
					rl_other_qiye.setVisibility(View.VISIBLE);
				}
				break;
			case GETSHOP_SUCESS: {
				// Removes any other queued message with the same code before updating the views.
				mHandler.removeMessages(GETSHOP_SUCESS);
				loading.setVisibility(View.GONE);
				// shop is null when the reply had no non-empty company object, so a success code
				// can still end in the no-data text.
				if (shop != null) {
					emptyView.setVisibility(View.GONE);
					setdata();
				} else {
					emptyView.setText(R.string.business_nodata);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case GETSHOP_ERROR: {
				mHandler.removeMessages(GETSHOP_ERROR);
				// Both a network failure and a reply that threw while parsing end here with the
				// no-network text.
				emptyView.setText(R.string.business_nonet);
				loading.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	};

	/**
	 * Fills the views from shop; it is called only from the success case, once shop is non-null.
	 */
	private void setdata() {
		galleryFlow.setAdapter(new GalleryAdapter(this));
		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the 1-based position over the picture count, e.g. the third of five
				// pictures reads 3/5.
				selectTextview
						.setText((position + 1) + "/" + shop.getImgurls().size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ytel.setText(getResources().getString(R.string.business_phone) + shop.getTelephone());
		yadd.setText(getResources().getString(R.string.business_address) + shop.getAddress());

		Spanned content = Html.fromHtml(shop.getDescription());
		ycontent.setText(content);
		// The plain label is set only while no count has arrived, so a count shown earlier stays.
		if (mtotalcount == 0) {
			other_qiye.setText(R.string.business_others);
		}
	}

	class GalleryAdapter extends BaseAdapter {

		Context context;
		/**
		 * Padding on every side of each image: the value Utils.dip2px returns for 3f.
		 */
		int padding = 0;

		public GalleryAdapter(Context c) {
			this.context = c;
			padding = Utils.dip2px(BusinessActivity.this, 3f);
		}


		@Override
		public int getCount() {
			// One gallery item per image URL of shop; the adapter is set only after shop has
			// loaded.
			return shop.getImgurls().size();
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
			// convertView is ignored; each call builds a new image view that loads its URL with
			// def_icon_m as the default.
			SmartImageView imageView = new SmartImageView(getApplicationContext());
			imageView.setBackgroundResource(R.drawable.img_bg);
			imageView.setPadding(padding, padding, padding, padding);
			Integer defSrc = R.drawable.def_icon_m;
			imageView.setImage(new WebImage(shop.getImgurls()
					.get(position)), defSrc);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Both branches size the image to the full width and half as tall, e.g. a width of 720
			// gives 720 by 360.
			if (width < 480) {
				imageView.setLayoutParams(new Gallery.LayoutParams(width,
						width / 2));
			} else {
				imageView.setLayoutParams(new Gallery.LayoutParams(width,
						width / 2));
			}
			return imageView;
		}

	}

	/**
	 * Reads the display size in pixels. A width of 320 or less is multiplied by the density and
	 * rounded up, e.g. 320 at density 1.5 becomes 480, and the height is scaled the same way.
	 */
	private void setDispaly() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		width = dm.widthPixels;
		height = dm.heightPixels;
		if (width <= 320) {
			width = (int) Math.ceil((width) * density);
			height = (int) Math.ceil((height) * density);
		}
	}

	public void calltel(View v) {
		// Before the company detail has loaded, or after it failed, shop is null and a tap does
		// nothing. The same holds for goadd.
		if (shop != null) {
			// Hyphens are stripped before dialing, e.g. 12-34-56 becomes 123456.
			String phoneNum = shop.getTelephone().replace("-", "");
			Utils.getActionCall(this, phoneNum);
		}
	}

	public void goadd(View v) {
		if (shop != null) {
			// Passes the company's coordinates and address to Utils.getMap.
			Utils.getMap(shop.getLatitude(), shop.getLongitude(),
					shop.getAddress(), this);
		}
	}

	/**
	 * Opens ShopActivity with no extras.
	 */
	public void othershop(View v) {
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
	}

	/**
	 * Requests the company detail with infotypecode 1 and reports GETSHOP_SUCESS or GETSHOP_ERROR
	 * through mHandler.
	 */
	public void getShopList() {
		try {
			final Message message = new Message();
			// The message starts as an error. Only a fully parsed reply changes it to success, and
			// the finally block always posts its code, once per reply.
			message.what = GETSHOP_ERROR;
			DHotelRequestParams params = new DHotelRequestParams();
			params.put("infotypecode", "1");
			DHotelResponseHandler handler = new DHotelResponseHandler() {
				@Override
				public void onCacheSuccess(JSONObject response) {
					this.onSuccess(response);
				}

				@Override
				public void onSuccess(JSONObject response) {
					try {
						Log.i(TAG, response.toString());
						if(response.has("getcorpinfodetail")){
							JSONObject corpInfo = response
									.getJSONObject("getcorpinfodetail");
							// An empty JSON object means no company. shop is then left as it was,
							// and the success case shows the no-data text if it is null.
							if (!"{}".equals(corpInfo.toString())) {
								shop = new Shop(corpInfo,"11");
							}
						}
						
						message.what = GETSHOP_SUCESS;

					} catch (Exception e) {
						// A parse failure clears shop, and message.what stays GETSHOP_ERROR.
						shop = null;
						e.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(message.what);
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					// Posts the still-unchanged error code.
					mHandler.sendEmptyMessage(message.what);
				}

			};

			DHotelRestClient.post(this, "getcorpInfodetail",
					params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts a shop-list request for the given address and page, with page size 10, and keeps only
	 * its totalcount.
	 */
	public void getShopCount(String address, int page) {
		try {
			final Message message = new Message();
			message.what = GETSHOP_COUNT_ERROR;
			DHotelRequestParams params = new DHotelRequestParams();
			params.put("address", address);
			params.put("curpage", String.valueOf(page));
			params.put("pagesize", "10");
			DHotelResponseHandler handler = new DHotelResponseHandler() {
				@Override
				public void onCacheSuccess(JSONObject response) {
					this.onSuccess(response);
				}

				@Override
				public void onSuccess(JSONObject response) {
					try {
						Log.i(TAG, response.toString());
						if (response.has("totalcount")) {
							// A reply without totalcount keeps the previous count but still posts
							// success.
							mtotalcount = response.optInt("totalcount", 0);
						}

						message.what = GETSHOP_COUNT_SUCESS;

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mHandler.sendEmptyMessage(message.what);
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					// Posts GETSHOP_COUNT_ERROR. mHandler has no case for it, so a failed count
					// changes no view.
					mHandler.sendEmptyMessage(message.what);
				}

			};
			DHotelRestClient.post(this, "getshoplist",
					params, handler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the home button is handled; it closes this screen.
		switch (v.getId()) {
		case R.id.gohome_btn: {
			finish();
			break;
		}
		}
	}

}
