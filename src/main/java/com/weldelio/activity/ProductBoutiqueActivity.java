/*
 * Loads product groups from the "getproductgrouplist" service a page at a time and shows them in a
 * ListView. Each row pairs one recommended product with regular ones. getDetail posts the page
 * request, and its callback sorts each parsed ProductInfo into datac (isCommend == 1) or datas.
 * The callback then sends one message to mHandler, which drives the loading layout, the empty
 * view, the footer "more" button and the adapter. page, datas, datac and datasTotal are shared by
 * the callbacks, the handler, the click actions and onResume's reset. The views from initView and
 * the adapter must exist before getDetail's message is handled.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class ProductBoutiqueActivity extends Activity implements OnClickListener {
	private final static String TAG = "ProductBoutiqueActivity";
	/**
	 * Message codes handled by mHandler. getDetail reports its outcome with the code it was given,
	 * or PRODUCT_ERROR if the response cannot be parsed or the request fails.
	 */
	private static final int PRODUCT_AGAIN = 0;
	private static final int PRODUCT_COMPELETED = 1;
	private static final int PRODUCT_REFRESHED = 2;
	private static final int PRODUCT_ERROR = 3;
	private LinearLayout loadingLayout;
	private Button rightBtn, gohome_btn;
	private Button refreshBtn, setNetBtn;
	private Button moreBtn;
	private LinearLayout footerload;
	private TextView emtv;
	/**
	 * One-based page sent as "curpage". The more button increments it before a request, and
	 * PRODUCT_ERROR on a later page decrements it again.
	 */
	private int page = 1;
	private String titleName = "";
	private ListView lv;
	private int screenW;
	private ProductAdapter productAdapter;
	private List<ProductInfo> datas = new ArrayList<ProductInfo>();
	private List<ProductInfo> datac = new ArrayList<ProductInfo>();
	private View emptyView, mViewFooter;
	/**
	 * Count from the response's "totalcount". Loading stops offering more once datas plus datac
	 * hold exactly three times this value. onResume resets it to 0.
	 */
	private int datasTotal = 60;

	/**
	 * Records the screen width before the adapter is built, because the adapter's constructor
	 * sizes its half-width layout params from screenW.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		titleName = getIntent().getStringExtra("titlename");
		initHeader(titleName);
		this.screenW = dm.widthPixels;
		initView();
		productAdapter = new ProductAdapter();
		getDetail(PRODUCT_COMPELETED);
	}

	private void initHeader(String title) {
		TextView textView = (TextView) this.findViewById(R.id.title_name);
		textView.setText(title);
		rightBtn = (Button) this.findViewById(R.id.right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		rightBtn.setBackgroundResource(R.drawable.category_jinpin);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		gohome_btn.setVisibility(View.VISIBLE);

	}

	/**
	 * Looks up the list, its footer and the no-network views. The footer starts with the more
	 * button shown and its loading indicator hidden.
	 */
	private void initView() {
		lv = (ListView) this.findViewById(R.id.app_List);
		lv.setDivider(this.getResources().getDrawable(R.drawable.product_line_01));
		loadingLayout = (LinearLayout) this.findViewById(R.id.theme_loading_layout);
		mViewFooter = LayoutInflater.from(this).inflate(R.layout.list_footer_btn, null);
		lv.addFooterView(mViewFooter);
		moreBtn = (Button) mViewFooter.findViewById(R.id.more_btn);
		footerload = (LinearLayout) mViewFooter.findViewById(R.id.loading_more);
		emptyView = findViewById(R.id.empty_view);
		refreshBtn = (Button) this.findViewById(R.id.refresh_net);
		setNetBtn = (Button) this.findViewById(R.id.set_net);
		emtv = (TextView) this.findViewById(R.id.nonet_text);
		loadingLayout.setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(this);
		setNetBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		moreBtn.setVisibility(View.VISIBLE);
		footerload.setVisibility(View.GONE);
	}

	/**
	 * Requests page `page` with a page size of 10. `what` is the message code to report on
	 * success: PRODUCT_COMPELETED for a first or fresh load, PRODUCT_REFRESHED for a further page.
	 */
	private void getDetail(final int what) {

		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		dHotelRequestParams.put("curpage", page + "");
		dHotelRequestParams.put("pagesize", "10");
		// Starts as PRODUCT_ERROR and is switched to `what` only after the whole response parses.
		// A JSONException therefore still reports an error.
		final Message msg = new Message();
		msg.what = PRODUCT_ERROR;

		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {

			@Override
			public void onCacheSuccess(JSONObject response) {
				onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {

				try {
					Log.i(TAG, response.toString());
					// Walks getproductgrouplist[i].group[j]. Entries without these keys are
					// skipped and add nothing. New items are appended, so earlier pages stay in
					// the lists.
					if (response.has("getproductgrouplist")) {
						JSONArray jna = response.getJSONArray("getproductgrouplist");
						for (int i = 0; i < jna.length(); i++) {
							JSONObject jso = jna.getJSONObject(i);
							if (jso.has("group")) {
								JSONArray jng = jso.getJSONArray("group");
								for (int j = 0; j < jng.length(); j++) {
									JSONObject jsg = jng.getJSONObject(j);
									ProductInfo showProduct = new ProductInfo(jsg);

									if (showProduct.isCommend == 1) {
										datac.add(showProduct);
									} else {
										datas.add(showProduct);
									}

								}
							}
						}

					}

					// A "totalcount" key that is present but not an integer becomes 0 through
					// optInt's default.
					if (response.has("totalcount")) {
						datasTotal = response.optInt("totalcount", 0);
					}
					msg.what = what;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {

					// Sent in finally, so the handler hears back whether parsing succeeded or
					// threw.
					ProductBoutiqueActivity.this.mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Throwable throwable) {

				// On failure msg still holds PRODUCT_ERROR.
				ProductBoutiqueActivity.this.mHandler.sendMessage(msg);

			}

		};
		// Without a network no request is made. The empty view is shown directly, and the error
		// message re-arms the more button for a later page.
		if (Utils.isNetWork(this)) {
			DHotelRestClient.post(this, "getproductgrouplist", dHotelRequestParams, dHotelResponseHandler);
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
			if (Utils.isNetWork(this.getApplicationContext())) {
				loadingLayout.setVisibility(View.VISIBLE);
				// With a network, the reload runs one second later through PRODUCT_AGAIN rather
				// than directly.
				mHandler.sendEmptyMessageDelayed(PRODUCT_AGAIN, 1000);
			} else {
				Toast.makeText(this.getApplicationContext(), R.string.nonet, 1000).show();
			}
			break;
		case R.id.set_net:
			// Marks that the settings screen was opened, so onRestart knows to retry when the user
			// comes back.
			flag = !flag;
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivityForResult(intent, 0); // 进入无线网络配置界面
			break;
		case R.id.gohome_btn:
			this.finish();
			break;
		case R.id.right_btn:
			Intent intent2 = new Intent();
			intent2.putExtra("showtype", 1);
			intent2.putExtra("titlename", "产品分类");
			intent2.setClass(this, CategoryActivity.class);
			startActivity(intent2);
			break;
		case R.id.more_btn:

			// Swaps the button for the footer spinner until the handler answers. PRODUCT_REFRESHED
			// or PRODUCT_ERROR brings the button back.
			moreBtn.setVisibility(View.GONE);
			footerload.setVisibility(View.VISIBLE);
			page++;
			getDetail(PRODUCT_REFRESHED);
			break;

		default:
			break;
		}
	}

	private boolean flag = false;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Retries only when no regular products were loaded and the user left through the network
		// settings button. The flag is cleared so later restarts do not retry.
		if (datas == null || datas.isEmpty()) {
			if (flag) {
				flag = !flag;
				loadingLayout.setVisibility(View.VISIBLE);
				// When NetUtil.firstRetry is set, it is cleared and the retry waits 1 second. Otherwise the
				// retry waits 5 seconds.
				if (NetUtil.firstRetry) {
					NetUtil.firstRetry = !NetUtil.firstRetry;
					mHandler.sendEmptyMessageDelayed(PRODUCT_AGAIN, 1000);
				} else {
					mHandler.sendEmptyMessageDelayed(PRODUCT_AGAIN, 5000);
				}
			}
		}
	}

	/**
	 * Converts dip to pixels, rounding half up. For example, 3 dip at density 1.5 gives 4.5 + 0.5
	 * = 5.0, so 5 px.
	 */
	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When MainActivity's productnum view is visible, it is hidden and the "product"
		// preference is set to false. All paging state is then reset and page 1 is loaded again.
		if (MainActivity.productnum.getVisibility() == View.VISIBLE) {
			MainActivity.productnum.setVisibility(View.GONE);
			SharedPreferences mPreferences = getSharedPreferences("DHotelService", Context.MODE_PRIVATE);
			SharedPreferences.Editor edi = mPreferences.edit();
			edi.putBoolean("product", false);
			edi.commit();
			page = 1;
			datac.clear();
			datas.clear();
			datasTotal = 0;
			loadingLayout.setVisibility(View.VISIBLE);
			getDetail(PRODUCT_COMPELETED);
		}
	}

	/**
	 * Turns the two product lists into rows of three cells. lstPosition and lstView are not read
	 * by the code shown here.
	 */
	class ProductAdapter extends BaseAdapter {

		List<Integer> lstPosition = new ArrayList<Integer>();
		List<ViewGroup> lstView = new ArrayList<ViewGroup>();
		private RelativeLayout.LayoutParams lpnumber;
		private RelativeLayout.LayoutParams lpnumber1;

		/**
		 * lpnumber is half the screen wide and pinned right. lpnumber1 is half the screen wide and
		 * pinned left. getView swaps them between the text and image blocks.
		 */
		public ProductAdapter() {
			lpnumber = new RelativeLayout.LayoutParams(screenW / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpnumber.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lpnumber.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			lpnumber1 = new RelativeLayout.LayoutParams(screenW / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpnumber1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lpnumber1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}

		@Override
		public int getCount() {
			// Rows = ceil(total items / 3). For example, 5 regular plus 3 recommended gives ceil(8
			// / 3) = 3 rows.
			return (int) Math.ceil((datas.size() + datac.size()) / (float) ROW_ELEMENTS_SIZE);

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			// Inflates and binds the holder only when no recycled row is passed in. Otherwise the
			// holder stored in the row's tag is reused.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(ProductBoutiqueActivity.this, R.layout.product_item, null);
				initView((ViewGroup) convertView, ROW_ELEMENTS_SIZE, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each row shows one recommended product followed by two regular ones
			List<ProductInfo> sub = datas.subList(position * 2, Math.min((position + 1) * 2, datas.size()));
			// Slot 0 takes datac.get(position). Slots 1 and 2 take from sub, which is datas[2 *
			// position, min(2 * position + 2, size)). Row 1, for example, uses datas[2] and
			// datas[3].
			for (int i = 0; i < ROW_ELEMENTS_SIZE; i++) {
				final ProductInfo info;
				if (i == 0) {
					info = datac.get(position);
				} else {
					info = sub.get(i - 1);
				}

				// Resets visibility on every bind because rows are recycled.
				holder.images[i].setVisibility(View.VISIBLE);
				holder.names[i].setVisibility(View.VISIBLE);
				// Even rows put the text block on the right and the image on the left, and odd
				// rows mirror this. The spec text, shown as HTML, appears only for the large first
				// cell.
				if (i == 0) {
					if (position % 2 == 0) {
						holder.tlayout.setLayoutParams(lpnumber);
						holder.ilayout.setLayoutParams(lpnumber1);
					} else {
						holder.tlayout.setLayoutParams(lpnumber1);
						holder.ilayout.setLayoutParams(lpnumber);
					}
					holder.des.setText(Html.fromHtml(info.spec));
				}

				Integer integer = R.drawable.def_icon;
				holder.images[i].setImage(new WebImage(info.showpic), integer);

				holder.names[i].setText(info.pname);
				// A new listener is set on each bind so a recycled cell opens the product it now
				// shows, passing its id as "productid".
				holder.images[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ProductBoutiqueActivity.this, ProductContentActivity.class);
						intent.putExtra("productid", info.id);
						startActivity(intent);
					}
				});

			}

			return convertView;
		}

		private static final int ROW_ELEMENTS_SIZE = 3;

		/**
		 * Index 0 maps to the large cell (image, name, description and both layouts). Indexes 1
		 * and 2 map to the two small cells. Every image is stretched to fit.
		 */
		private void initView(ViewGroup convertView, int size, Holder holder) {
			holder.images = new SmartImageView[size];
			holder.names = new TextView[size];
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					holder.images[i] = (SmartImageView) convertView.findViewById(R.id.bimage);
					holder.names[i] = (TextView) convertView.findViewById(R.id.btxt);
					holder.des = (TextView) convertView.findViewById(R.id.bdes);
					holder.tlayout = (LinearLayout) convertView.findViewById(R.id.txtLayout);
					holder.ilayout = (LinearLayout) convertView.findViewById(R.id.imgLayout);
				} else if (i == 1) {
					holder.images[i] = (SmartImageView) convertView.findViewById(R.id.simage);
					holder.names[i] = (TextView) convertView.findViewById(R.id.stxt);
				} else if (i == 2) {
					holder.images[i] = (SmartImageView) convertView.findViewById(R.id.simage1);
					holder.names[i] = (TextView) convertView.findViewById(R.id.stxt1);
				}
				holder.images[i].setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}

		/**
		 * Cached view references for one row, stored in the row's tag. Arrays are indexed like the
		 * row's slots.
		 */
		class Holder {

			public SmartImageView images[];
			public TextView names[];
			public TextView des;
			public LinearLayout ilayout;
			public LinearLayout tlayout;
		}
	}

	/**
	 * Created with the activity, so its messages are handled on the main thread, where the view
	 * updates below must run.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Delayed retry: rechecks the network first. If it is still down, the list is hidden
			// and the empty view shown instead of issuing a request.
			case PRODUCT_AGAIN:
				if (Utils.isNetWork(ProductBoutiqueActivity.this)) {
					loadingLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
					getDetail(PRODUCT_COMPELETED);
				} else {

					loadingLayout.setVisibility(View.GONE);
					lv.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				break;
			// A first load with no regular products switches the empty view to the "no data" text
			// and hides its retry and settings buttons.
			case PRODUCT_COMPELETED:
				loadingLayout.setVisibility(View.GONE);

				if (datas.isEmpty()) {
					lv.setEmptyView(emptyView);
					refreshBtn.setVisibility(View.GONE);
					setNetBtn.setVisibility(View.GONE);
					emtv.setText(R.string.nodata);
				} else {
					lv.setAdapter(productAdapter);
					// Drops the footer once everything is loaded. For example, with totalcount 4
					// the footer is removed when datas plus datac reach 12.
					if (datas.size() + datac.size() == datasTotal * 3) {
						lv.removeFooterView(mViewFooter);
					}
				}

				break;
			// A further page only refreshes the existing adapter and restores the more button's
			// label.
			case PRODUCT_REFRESHED:
				if (!datas.isEmpty()) {
					productAdapter.notifyDataSetChanged();
					footerload.setVisibility(View.GONE);
					moreBtn.setVisibility(View.VISIBLE);
					moreBtn.setText(R.string.show_10);

					if (datas.size() + datac.size() == datasTotal * 3) {
						lv.removeFooterView(mViewFooter);
					}
				}
				break;
			// A failed first page shows the empty view. A failed later page shows the load-failed
			// text on the more button and steps page back, so page 3 failing leaves page at 2 and
			// the next tap asks for 3 again.
			case PRODUCT_ERROR:
				if (page == 1) {
					loadingLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					lv.setEmptyView(emptyView);
				} else {
					footerload.setVisibility(View.GONE);
					moreBtn.setVisibility(View.VISIBLE);
					moreBtn.setText(R.string.load_fail);
					page = page - 1;
				}

				break;
			default:
				break;
			}
		}

	};
}
