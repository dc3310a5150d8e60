/*
 * Shows server-side activity entries as swipeable cards, fetched a page at a time. initView shows
 * the loading indicator and sends the first request. getStarList's response handler puts the
 * latest batch in tmpList and advances page when more items remain. flipperAdd then appends that
 * batch to popList and adds one inflated card per item to the ViewFlipper. onFling is fed through
 * the GestureDetector: it moves between cards and, at the last card, requests the next page and
 * sets fromLoadMore so the new cards are shown.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Pop;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.view.PageControlView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, item clicks, list scrolling and gestures, but only
 * the click and gesture callbacks do work.
 */
public class PopActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, GestureDetector.OnGestureListener {

	protected static final String TAG = "PopActivity";
	private Button rightButton;
	private LinearLayout loadingLayout;
	private View mViewFooter;
	private LinearLayout loadingNext;

	private View header;
	private View emptyView;// 空View
	/**
	 * Static, so one value is shared by every instance of this activity; each click on the
	 * network-settings button flips it.
	 */
	private static boolean flag = false;
	private static int head_flg = -1;
	private GridView gv;
	private TextView tv;
	private Button myOrderNumButton;
	private static Button setNetBtn;
	private static Button refreshBtn;
	private int mWindowHeigh;

	// 当前页，每页加载数，活动总数
	private List<Pop> popList = new ArrayList<Pop>();
	/**
	 * Holds only the most recent batch from the server and is refilled per response, while popList
	 * accumulates every card added so far.
	 */
	private List<Pop> tmpList = new ArrayList<Pop>();
	private List<Pop> showPopList = null;
	/**
	 * One-based page number sent as curpage; it grows only when the server reports more items than
	 * have been received.
	 */
	private int page = 1;
	private int limit = 15;
	/**
	 * The last response's totalcount, or 0 if absent; each card's page control also uses it as its
	 * dot count.
	 */
	private int total = 0;

	private boolean showLoadMore = true;
	/**
	 * Set by a swipe past the last card so that flipperAdd moves to the first newly added card,
	 * then resets it.
	 */
	private boolean fromLoadMore = false;

	private ViewFlipper flipper;
	private LinearLayout gridviewLayout;
	private GestureDetector detector;
	private TextView topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pop);
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.set_net:
			flag = !flag;
			Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivityForResult(intent, 0);
			break;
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

	private void initView() {
		loadingLayout = (LinearLayout) findViewById(R.id.satr_loading_layout);
		// The loading indicator stays up and the cards and empty text stay hidden until the first
		// response reaches flipperAdd.
		loadingLayout.setVisibility(View.VISIBLE);
		tv = (TextView) findViewById(R.id.none_data_text);
		flipper = (ViewFlipper) findViewById(R.id.pop_flipper);
		tv.setVisibility(View.GONE);
		flipper.setVisibility(View.GONE);
		// The activity itself receives the detector's callbacks; onTouchEvent feeds it every
		// touch.
		detector = new GestureDetector(this);
		getStarList();
	}

	/**
	 * 获取活动列表数据
	 */
	public void getStarList() {
		try {
			// Paging values are sent as strings, along with the shop id held by LogoActivity.
			DHotelRequestParams params = new DHotelRequestParams();
			params.put("curpage", page + "");
			params.put("pagesize", limit + "");
			params.put("shopid", LogoActivity.shopid);
			DHotelResponseHandler res = new DHotelResponseHandler() {
				@Override
				public void onCacheSuccess(JSONObject result) {
					// A cached response goes through the same path as a fresh one.
					onSuccess(result);
				}

				@Override
				public void onSuccess(JSONObject result) {
					try {
						Log.i(TAG, result.toString());
						total = result.optInt("totalcount", 0);
						if (result.has("activity")) {
							JSONArray dataArray = result.getJSONArray("activity");
							if (dataArray != null) {
								// With limit 15 and total 40, page 1 returning 15 items gives 0+15
								// < 40, so page becomes 2; page 3 returning 10 gives 30+10 = 40,
								// which stops further loading.
								if (((page - 1) * limit + dataArray.length()) < total) {
									showLoadMore = true;
									page++;
								} else {
									showLoadMore = false;
								}
								// Dropping the previous batch keeps flipperAdd from appending
								// those cards twice.
								if (tmpList != null && tmpList.size() > 0) {
									tmpList.clear();
								}
								for (int i = 0; i < dataArray.length(); i++) {
									Pop starBean = new Pop(dataArray.getJSONObject(i));
									tmpList.add(starBean);
								}
							}
						}
						flipperAdd();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// A failure still goes through flipperAdd, so the loading indicator is hidden. The
					// previous batch is dropped first, so its pages are not appended again.
					tmpList.clear();
					flipperAdd();
				}
			};
			// The handler above receives the response, updates page and the lists, and refreshes
			// the view.
			DHotelRestClient.post(PopActivity.this, "activity", params, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void call(String num) {
		// A null or empty number shows a toast instead of dialing.
		if (num != null && !num.equals("")) {
			// ACTION_CALL places the call directly rather than opening the dialer, so the platform
			// requires the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
			startActivity(intent);
		} else {
			Toast.makeText(DHotelApplication.getContext(), R.string.num_isnull, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Pop pop = showPopList.get(position);
	}

	public void goHome(View view) {
		this.finish();
	}

	public void flipperAdd() {
		loadingLayout.setVisibility(View.GONE);
		flipper.setVisibility(View.VISIBLE);
		tv.setVisibility(View.GONE);
		// An empty batch shows the no-data text only on the first page; on later pages the
		// existing cards stay visible.
		if (tmpList == null || tmpList.size() == 0) {
			if (page == 1) {
				tv.setVisibility(View.VISIBLE);
				flipper.setVisibility(View.GONE);
			}
			return;
		}

		for (int i = 0; i < tmpList.size(); i++) {
			popList.add(tmpList.get(i));
		}

		// The index is captured before the new cards are added. With 15 cards on screen and k =
		// 14, adding 15 more and showing k + 1 lands on card 15, the first new one.
		int k = flipper.getDisplayedChild();
		Log.i(TAG, "##" + flipper.getDisplayedChild());
		for (int i = 0; i < tmpList.size(); i++) {
			flipper.addView(addMyView(i));
		}

		if (fromLoadMore) {
			flipper.setDisplayedChild(k + 1);
			fromLoadMore = false;
		}
		Log.i(TAG, "**" + flipper.getDisplayedChild());
	}

	/**
	 * The index refers to tmpList. Because popList already includes this batch, the card's overall
	 * position is popList.size() - tmpList.size() + index; for example, 30 - 15 + 0 = 15 for the
	 * first card of the second page.
	 */
	private View addMyView(int index) {

		View convertView = LayoutInflater.from(this).inflate(R.layout.pop_item, null);

		TextView titleTv = (TextView) convertView.findViewById(R.id.pop_title_tv);
		// Title and content are rendered as HTML.
		titleTv.setText(Html.fromHtml(tmpList.get(index).getTitle()));

		TextView infoTv = (TextView) convertView.findViewById(R.id.pop_info_tv);
		infoTv.setText(Html.fromHtml(tmpList.get(index).getContent()));

		SmartImageView popSmartImageView = (SmartImageView) convertView.findViewById(R.id.pop_icon);
		// The image is loaded from the item's icon URL, with def_icon_m passed as the default
		// drawable.
		popSmartImageView.setImage(new WebImage(tmpList.get(index).getIconUrl()), R.drawable.def_icon_m);
		popSmartImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		PageControlView mPcon = (PageControlView) convertView.findViewById(R.id.list_line_pageControl);
		mPcon.setCount(total);
		mPcon.generatePageControl((popList.size() - tmpList.size()) + index);

		return convertView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Every touch on the activity goes to the gesture detector, and its result becomes this
		// method's result.
		return detector.onTouchEvent(evt);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// This local variable hides the static field of the same name.
		boolean flag = false;
		int currentView = flipper.getDisplayedChild();

		// A leftward drag of more than 20 pixels counts as a swipe to the next card; velocity is
		// ignored.
		if (e1.getX() - e2.getX() > 20) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
			// 检查是否为最后一页，是的话加载下页
			if (currentView >= popList.size() - 1) {
				if (showLoadMore) {
					loadingLayout.setVisibility(View.VISIBLE);
					getStarList();
					fromLoadMore = true;
				} else {
					Toast.makeText(DHotelApplication.getContext(), R.string.last_page, Toast.LENGTH_SHORT).show();
				}
			} else {
				flipper.showNext();
			}
			// Any swipe past the threshold is reported as handled, even when it only shows a
			// toast.
			flag = true;
		} else if (e1.getX() - e2.getX() < -20) {
			// A rightward drag of more than 20 pixels goes back one card; on the first card it
			// shows a toast instead.
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
			// 第一页时，展示已经是第一页。
			if (currentView <= 0)
				Toast.makeText(DHotelApplication.getContext(), R.string.first_page, Toast.LENGTH_SHORT).show();
			else
				flipper.showPrevious();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
