/*
 * Shows the detail of one business entry whose id and title come from the starting intent.
 * onCreate shows a loading layout and posts a "showbusinessinfo" request. The response handler,
 * used for cached and live replies alike, parses the reply into mBusinessListInfo and the pics and
 * descs lists, then messages mHandler. On the main thread mHandler attaches the list adapter,
 * fills phone and address, and hides the loading layout. The adapter draws one row per picture
 * entry, with an image above an HTML description. The call and map handlers read the parsed entry,
 * so they depend on a successful load.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.BusinessListInfo;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeWuDetailActivity extends Activity {
	protected static final String TAG = "YeWuDetailActivity";
	private ListView lv_yewu_detail;
	private LinearLayout ll_yewu_detal;
	private LinearLayout satr_loading_layout;
	private String yewuId;
	private MyListViewAdapter myListViewAdapter;
	private BusinessListInfo mBusinessListInfo;
	protected static final int GET_BUSINESSDETAIL_INFO_SUCCESS = 0;
	protected static final int GET_BUSINESSDETAIL_INFO_FAIL = 1;
	/**
	 * Filled in parallel: the same index in pics and descs belongs to the same showpicfile entry,
	 * and the adapter relies on both having the same length.
	 */
	private List<String> pics = new ArrayList<String>();
	private List<String> descs = new ArrayList<String>();
	private TextView tv_phone_yewu_detail,tv_yewu_detail_add,title_name;
	private String titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yewu_detail);
		Intent intent = this.getIntent();
		Bundle mBundle = intent.getExtras();// 接收传递过来bundle
		// The intent must carry extras with "id" and "titlename"; titlename is read before
		// initView because initView puts it in the title.
		yewuId = mBundle.getString("id");
		titlename = mBundle.getString("titlename");
		initView();
		// The loading layout stays until mHandler gets the success or the failure message.
		satr_loading_layout.setVisibility(View.VISIBLE);
		getBusinessDetailInfo();
	}

	/**
	 * 初始化控件
	 */
	void initView() {
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText(titlename);
		tv_phone_yewu_detail = (TextView) findViewById(R.id.tv_phone_yewu_detail);
		tv_yewu_detail_add = (TextView) findViewById(R.id.tv_yewu_detail_add);
		ll_yewu_detal = (LinearLayout) findViewById(R.id.ll_yewu_detal);
		satr_loading_layout = (LinearLayout) findViewById(R.id.satr_loading_layout);
		lv_yewu_detail = (ListView) findViewById(R.id.lv_yewu_detail);
		lv_yewu_detail.setFocusable(false);
		lv_yewu_detail.setDivider(null);
		lv_yewu_detail.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Created here but attached only on success, because getCount reads mBusinessListInfo,
		// which is set only while parsing.
		myListViewAdapter = new MyListViewAdapter(YeWuDetailActivity.this);

	}

	/**
	 * 获取业务详情内容
	 */
	void getBusinessDetailInfo() {
		try {
			DHotelRequestParams requestParams = new DHotelRequestParams();
			requestParams.put("id", yewuId);
			requestParams.put("client", Utils.uid);
			DHotelResponseHandler handler = new DHotelResponseHandler() {
				@Override
				public void onCacheSuccess(JSONObject jsonObject) {
					// Cached replies are parsed exactly like live ones, so a cache hit followed by
					// a network reply runs the parsing and messages mHandler twice.
					onSuccess(jsonObject);
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						Utils.Log(TAG, jsonObject.toString());
						// A reply without the "showbusinessinfo" key sends the failure message and
						// leaves mBusinessListInfo as it was.
						if (jsonObject.has("showbusinessinfo")) {
							mBusinessListInfo = new BusinessListInfo();
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("showbusinessinfo");
							// optString returns an empty string for a missing key, so absent
							// fields become empty text rather than errors.
							mBusinessListInfo.setId(jsonObject2.optString("id")
									.trim());
							mBusinessListInfo.setAddress(jsonObject2
									.optString("address"));
							mBusinessListInfo.setProductinfo(jsonObject2
									.optString("productinfo"));
							mBusinessListInfo.setTenantid(jsonObject2
									.optString("tenantid"));
							mBusinessListInfo.setCreatetime(jsonObject2
									.optString("createtime"));
							mBusinessListInfo.setPhone(jsonObject2
									.optString("phone"));
							mBusinessListInfo.setShowpic(jsonObject2
									.optString("showpic"));
							mBusinessListInfo.setLatitude(jsonObject2
									.optString("latitude"));
							mBusinessListInfo.setLongitude(jsonObject2
									.optString("longitude"));
							// getJSONArray throws when "showpicfile" is missing. The catch below
							// then sends the failure message.
							JSONArray array = jsonObject2
									.getJSONArray("showpicfile");
							if (array != null) {
								// Entries of an earlier reply are dropped first.
								pics.clear();
								descs.clear();
								if (array.length() > 0) {
									int length = array.length();
									// For example, entries {"pic":"a.jpg","desc":"<p>x</p>"} and
									// {"desc":"y"} give pics ["a.jpg",""] and descs
									// ["<p>x</p>","y"].
									for (int i = 0; i < length; i++) {
										JSONObject jsonObject3 = array
												.getJSONObject(i);
										Utils.Log(TAG,
												"jsonObject3"
														+ jsonObject3
																.toString());
										pics.add(jsonObject3.optString("pic"));
										descs.add(jsonObject3.optString("desc"));
									}
								}
							}
							mBusinessListInfo.setPics(pics);
							mBusinessListInfo.setDescs(descs);
							Message msg = new Message();
							msg.what = GET_BUSINESSDETAIL_INFO_SUCCESS;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = GET_BUSINESSDETAIL_INFO_FAIL;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(GET_BUSINESSDETAIL_INFO_FAIL);
					}
				}
				@Override
				public void onFailure(Throwable error) {
					Utils.Log(TAG, error.toString());
					Message msg = new Message();
					msg.what = GET_BUSINESSDETAIL_INFO_FAIL;
					mHandler.sendMessage(msg);
				}
			};
			// An exception while building or sending the request is only printed; no message is
			// sent, so the loading layout stays visible.
			DHotelRestClient.post(YeWuDetailActivity.this, "showbusinessinfo",
					requestParams, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * activity界面,使用handler机制更新ui
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_BUSINESSDETAIL_INFO_SUCCESS:
				// Attaching the adapter only now means getCount runs after mBusinessListInfo and
				// its lists are filled.
				lv_yewu_detail.setAdapter(myListViewAdapter);
				myListViewAdapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),
						R.string.yewu_load_success, Toast.LENGTH_LONG).show();
				satr_loading_layout.setVisibility(View.GONE);
				ll_yewu_detal.setVisibility(View.VISIBLE);
				tv_phone_yewu_detail.setText(mBusinessListInfo.getPhone());
				tv_yewu_detail_add.setText(mBusinessListInfo.getAddress());
				break;
			case GET_BUSINESSDETAIL_INFO_FAIL:
				Toast.makeText(getApplicationContext(),
						R.string.load_fail_net, Toast.LENGTH_LONG).show();
				// Unlike the success branch, ll_yewu_detal is not made visible here.
				satr_loading_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 回退
	 * 
	 * @param v
	 */
	public void goHome(View v) {
		finish();
	}
	
	/**
	 * 打电话
	 * @param v
	 */
	public void calltel(View v){
		// Dashes are removed before dialing, e.g. "010-1234" becomes "0101234"; this needs a
		// loaded mBusinessListInfo.
		String number = mBusinessListInfo.getPhone().replace("-","");
		Utils.getActionCall(YeWuDetailActivity.this, number);
	}
	
	/**
	 * 打开地图
	 * @param v
	 */
	public void goadd(View v){
		// Passes the latitude, longitude and address strings exactly as parsed, possibly empty.
		Utils.getMap(mBusinessListInfo.getLatitude(), mBusinessListInfo.getLongitude(), mBusinessListInfo.getAddress(),
				YeWuDetailActivity.this);
	}

	/**
	 * Row count comes from the picture list; each row reads the picture and description at the
	 * same index.
	 */
	class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public MyListViewAdapter(Context context) {
			mLayoutInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mBusinessListInfo.getPics().size();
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
			// Every call inflates a fresh row and ignores convertView, so no view state carries
			// over between rows.
			ViewHolder mViewHolder = new ViewHolder();
			View view = mLayoutInflater.inflate(R.layout.yewu_detail_item, null);
			mViewHolder.mSmartImageView = (SmartImageView) view
					.findViewById(R.id.iv_yewu_detail_item);
			mViewHolder.wv_yewu_detail_item = (WebView) view
					.findViewById(R.id.wv_yewu_detail_item);
			// Single-column layout fits the HTML to the row width; cached content is used before
			// the network.
			mViewHolder.wv_yewu_detail_item.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			mViewHolder.wv_yewu_detail_item.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			mViewHolder.wv_yewu_detail_item.setFocusable(false);

			Integer defaultIcon = R.drawable.def_icon;
			String picUrl = mBusinessListInfo.getPics().get(position);
			WebImage mWebImage = new WebImage(picUrl);
			mViewHolder.mSmartImageView.setImage(mWebImage, defaultIcon);
			// The first row's image is always hidden, as is any row with an empty URL; the
			// description is still shown.
			if (position == 0) {
				mViewHolder.mSmartImageView.setVisibility(View.GONE);
			}
			if (picUrl == null || picUrl.equals("")) {
				mViewHolder.mSmartImageView.setVisibility(View.GONE);
			}
			String descText = mBusinessListInfo.getDescs().get(position);
			// The description is rendered as HTML with a null base URL, so relative links in it
			// have no base to resolve against.
			mViewHolder.wv_yewu_detail_item.loadDataWithBaseURL(null, descText,
					"text/html", "utf-8", null);
			return view;
		}

	}

	/**
	 * Holds one row's image and WebView; a new holder is made on each getView call.
	 */
	class ViewHolder {
		SmartImageView mSmartImageView;
		WebView wv_yewu_detail_item;
	}

}
