/*
 * Shows the user's favorites as a paged list and lets them open or delete entries. getDetail posts
 * a page number with a page size of 10. Its callback parses that page into allProduct and posts a
 * message, and mHandler then appends the page to mcacheProduct, which backs the adapter. Tapping
 * the footer asks for the next page; a failed load rolls the page number back. A long press stores
 * the row position and shows a confirm dialog. Confirming posts "removefavorite"; on success the
 * local record and the row are removed before the list refreshes. Tapping a row opens a detail
 * screen chosen by the favorite's type.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.db.ProductService;
import com.weldelio.model.Cache;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyfavActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = "MyfavActivity";
	/**
	 * Message codes for mHandler. Load messages start as CACHE_ERROR and delete messages start as
	 * DELETE_ERROR, and each switches to its success code only after the response is parsed.
	 */
	private static final int CACHE_COMPELETED = 17;
	private static final int CACHE_ERROR = 33;
	private static final int DELETE_SUCESS = 49;
	private static final int DELETE_ERROR = 50;

	private TextView title_name;
	private TextView emptyView;
	private ListView lview;
	private LinearLayout loadingLayout;
	private LinearLayout loadingNext;
	private LinearLayout more1_loading;
	private View mViewFooter;
	private ProgressDialog pDialog;
	
	private ListViewCacheAdapter adapter;
	private AlertDialog al;
	
	/**
	 * allProduct holds only the page just parsed; mcacheProduct collects every loaded page and is
	 * what the list shows.
	 */
	private List<Cache> allProduct = new ArrayList<Cache>();
	private List<Cache> mcacheProduct = new ArrayList<Cache>();
	
	private int selectid = -1; // 长按选中的条目位置
	/**
	 * Compared with the number of loaded rows to decide when to drop the footer; it stays 1 if the
	 * response has no "totalcount".
	 */
	private int mtotalcount = 1;
	/**
	 * 1-based; incremented before a "more" request and decremented again if that request fails.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.category_content);
		initviews();
		getDetail(page);
		Toast.makeText(getApplicationContext(), R.string.press_long_msg, Toast.LENGTH_SHORT).show();
	}
	private void initviews() {
		loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		lview = (ListView) findViewById(R.id.foodcate_content_list);
		
		emptyView = (TextView) findViewById(R.id.empty_view);
		emptyView.setText(R.string.no_store);
		lview.setEmptyView(emptyView);
		lview.setOnItemClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.store_fav);
		adapter = new ListViewCacheAdapter();
		// The footer is added before setAdapter, which older Android versions require.
		initFooterView();
		lview.setAdapter(adapter);
		lview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The position can be the footer's index, equal to mcacheProduct.size(); the
				// confirm handler checks for this.
				selectid = position;
				showDialog(getResources().getString(R.string.remind), getResources().getString(R.string.delete_store_if));
				// Consumed, so the release does not also open the row.
				return true;
			}});
	}
	private void initFooterView(){
		mViewFooter = LayoutInflater.from(MyfavActivity.this).inflate(R.layout.listfooter, null);
			loadingNext = (LinearLayout) mViewFooter.findViewById(R.id.more1);
			more1_loading = (LinearLayout) mViewFooter.findViewById(R.id.more1_loading);
			lview.addFooterView(mViewFooter);
			TextView msg = (TextView) mViewFooter.findViewById(R.id.msg);
			msg.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The footer button is swapped for its spinner, and mHandler swaps them back
					// when the page load ends either way.
					loadingNext.setVisibility(View.GONE);
					more1_loading.setVisibility(View.VISIBLE);
					page++;
					getDetail(page);
				}
				
			});
	}
	public void goHome(View v) {
		this.finish();
	}
	/**
	 * The parameter shadows the page field: the request uses the argument, while mHandler reads
	 * the field.
	 */
	private void getDetail(int page) {
		final Message msg = new Message();
		msg.what = CACHE_ERROR;
		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		dHotelRequestParams.put("curpage", page+"");
		dHotelRequestParams.put("pagesize", "10");
		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {

			@Override
			public void onSuccess(JSONObject back) {
				Utils.Log(TAG, back.toString());
				try {
					JSONArray jna;
					if(back.has("getfavoriteslist")){
						jna = back.getJSONArray("getfavoriteslist");
						Cache cache1;
						// Only the current page is kept here, and mHandler appends it to the
						// displayed list.
						allProduct.clear();
						for(int i = 0; i < jna.length(); i++) {
							cache1 = new Cache(jna.getJSONObject(i));
							allProduct.add(cache1);
						}
					}
					if(back.has("totalcount")){
						mtotalcount = back.optInt("totalcount", 0);
					}
					msg.what = CACHE_COMPELETED;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block sends the message even after a JSONException, in which
					// case it is still CACHE_ERROR.
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onCacheSuccess(JSONObject back) {
				// Cached responses take the same path as network responses.
				onSuccess(back);
			}

			@Override
			public void onFailure(Throwable throwable) {
				Utils.Log(TAG, "onFailure");
				mHandler.sendMessage(msg);

			}

		};
		// With no network, no request is sent. The loading view is hidden here, and the error
		// message rolls back a "more" page.
		if (Utils.isNetWork(this))
			DHotelRestClient.post(MyfavActivity.this, "getfavoriteslist", dHotelRequestParams, dHotelResponseHandler);
		else {
			loadingLayout.setVisibility(View.GONE);
			emptyView.setText(R.string.fav_nonet);
			mHandler.sendMessage(msg);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CACHE_COMPELETED:
				// Drops any queued duplicates of this code so a page is not appended twice from
				// the queue.
				mHandler.removeMessages(CACHE_COMPELETED);
				loadingLayout.setVisibility(View.GONE);
				// Pages accumulate: two full pages give 20 rows.
				mcacheProduct.addAll(allProduct);
				if (!mcacheProduct.isEmpty()) {
					adapter.notifyDataSetChanged();
				}
				if(page >1){
					loadingNext.setVisibility(View.VISIBLE);
					more1_loading.setVisibility(View.GONE);
				}
				// With totalcount 23, pages of 10, 10 and 3 reach 23 rows, so the footer is
				// removed. The footer-count check stops a second removal.
				if(mcacheProduct.size()>= mtotalcount && lview.getFooterViewsCount()>0){
					lview.removeFooterView(mViewFooter);
				}
				break;
			case DELETE_SUCESS:
				mHandler.removeMessages(DELETE_SUCESS);
				if (null != pDialog && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
				break;
			case DELETE_ERROR:
				mHandler.removeMessages(DELETE_ERROR);
				if (null != pDialog && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(MyfavActivity.this, R.string.store_fail_msg, Toast.LENGTH_SHORT).show();
				break;
			case CACHE_ERROR:
				// A failed "more" request undoes the increment, e.g. a failed page 3 resets page
				// to 2, so the next tap asks for page 3 again.
				if(page >1){
					page --;
					loadingNext.setVisibility(View.VISIBLE);
					more1_loading.setVisibility(View.GONE);
				}else{
					mHandler.removeMessages(CACHE_ERROR);
					loadingLayout.setVisibility(View.GONE);
				}
				
				break;
			}
		}
	};
	/**
	 * Reads mcacheProduct directly, so the list reflects its contents at the next
	 * notifyDataSetChanged.
	 */
	class ListViewCacheAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mcacheProduct.size();
		}

		@Override
		public Object getItem(int position) {
			return mcacheProduct.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cache cache = mcacheProduct.get(position);
			Holder holder = null;
			// Recycled rows reuse their Holder, so findViewById runs only when a row is first
			// inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.category_item_list, parent, false);
				holder = new Holder();
				holder.productname = (TextView) convertView.findViewById(R.id.coverInfo);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.productname.setText(cache.getProductname());
			return convertView;
		}
	}

	class Holder {
		TextView productname;
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the footer gives a position equal to the list size, which this check ignores.
		if(mcacheProduct.size()>position){
			Cache cache = mcacheProduct.get(position);
			// Type 1 opens ProductContentActivity with the product id as is, type 2 opens
			// SalesPromotionDetail with the id as a string, and any other type only shows an error
			// toast.
			if (cache.getFavoritestype() == 1) {
				Intent intent = new Intent(getApplicationContext(), ProductContentActivity.class);
				intent.putExtra("productid", cache.getProductid());
				startActivity(intent);
			} else if(cache.getFavoritestype() == 2) {
				//促销
				Intent intent = new Intent(getApplicationContext(), SalesPromotionDetail.class);
				intent.putExtra("id",String.valueOf(cache.getProductid()));
				startActivity(intent);
				Toast.makeText(getApplicationContext(), R.string.fav_category, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), R.string.fav_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Builds the confirm/cancel dialog for deleting the favorite at selectid; only the confirm
	 * button sends a request.
	 */
	private void showDialog(String title, String msg) {
		al = Utils.createDefAlertDialog(this, msg, getResources().getString(R.string.sure),getResources().getString(R.string.cancel),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					al.dismiss();
					// 长按底部“加载更多”时位置超出列表范围
					if (selectid != -1 && selectid < mcacheProduct.size()) {
						final Cache cache = mcacheProduct.get(selectid);
						if (cache != null) {
							// The progress dialog is created and configured once, then reused for
							// later deletes.
							if (pDialog == null){
								pDialog = new ProgressDialog(
									MyfavActivity.this);
							pDialog.setCancelable(true);
							pDialog.setMessage(getResources().getString(R.string.delete_store_ing));
							pDialog.setIndeterminate(true);
							}
							pDialog.show();
							// Taken from the handler's message pool and set to DELETE_ERROR until
							// a delete succeeds.
							final Message message = mHandler.obtainMessage();
							message.what = DELETE_ERROR;
							DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
							dhotelrequestparams.put("favoritesid",cache.getFavoritesid()+"");
							DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

								@Override
								public void onFailure(Throwable throwable) {
									mHandler.sendMessage(message);
								}

								@Override
								public void onSuccess(final JSONObject jsonobject) {
									Utils.Log(TAG, jsonobject.toString());
									JSONObject jso;
									String fd_result;
									try {
										// If the key is missing, optJSONObject gives null and the
										// has call throws; the catch absorbs it, so DELETE_ERROR
										// is sent.
										jso = jsonobject.optJSONObject("removefavorite");
										if(jso.has("result")){
											fd_result = jso.optString("result","");
											// Only the exact string "succeed" counts as a
											// successful delete.
											if(fd_result !=null && fd_result.equals("succeed")){
												ProductService.deleteMyfav(cache.getFavoritesid());
												// The local database record is deleted first, then
												// the deleted favorite's row is removed before the
												// handler refreshes the adapter.
												mcacheProduct.remove(cache);
												message.what = DELETE_SUCESS;
											}
									 }
									} catch (Exception e) {
										e.printStackTrace();
									} finally{
										// Sent in every case, so the progress dialog is always
										// dismissed by the handler.
										mHandler.sendMessage(message);
									}
									
								}

								@Override
								public void onCacheSuccess(JSONObject jsonobject) {
									onSuccess(jsonobject);
								}
							};
							DHotelRestClient.post(MyfavActivity.this,
									"removefavorite", dhotelrequestparams,
									dhotelresponsehandler);
						}
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog; selectid keeps the long-pressed position.
					al.dismiss();
				}
			});
	}
}
