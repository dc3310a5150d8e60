/*
 * Shows the feedback entries that the client id in Utils.uid has submitted, fetched from the
 * server, with a text view that serves as the empty or failure notice and as a retry button. Every
 * onResume clears the shared feedBacks list, shows the loading layout and posts a request. The
 * response callback fills feedBacks and sends a success or failure message to mHandler, which
 * hides the loader and shows either the list, through MyAdapter, or the notice. Tapping a row
 * opens FeedBackDetailActivity; the right button opens FeedActivity.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.model.FeedBack;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewFeedBackActivity extends Activity implements OnClickListener, OnItemClickListener{

	private ListView view_feed_back_list;
	private TextView  view_feed_back_no_text;
	private String titlename;
	/**
	 * Values of Message.what that the response callback sends to mHandler.
	 */
	private static final int FEEDBACKLISTSUCCESS = 0 ;
	protected static final int FEEDBACKLISTFAIL = 1;
	private TextView title_name;
	private Button right_btn,gohome_btn;
	private LinearLayout theme_loading_layout;
	/**
	 * The one store read by the handler, the adapter and the row clicks; it is cleared before
	 * every fetch.
	 */
	private List<FeedBack> feedBacks = new ArrayList<FeedBack>();
	private MyAdapter myAdapter;
	protected static final String TAG = "ViewFeedBackActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_feedback_list);
		// Kept so it can be passed on to the detail screen as well as shown in the title.
		titlename = getIntent().getStringExtra("titlename");
		initView();
		title_name.setText(titlename);                    
	}

	void initView(){
		theme_loading_layout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		view_feed_back_list = (ListView) findViewById(R.id.view_feed_back_list);
		view_feed_back_list.setOnItemClickListener(this);
		view_feed_back_no_text = (TextView) findViewById(R.id.view_feed_back_no_text);
		view_feed_back_no_text.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.feedback);
		right_btn.setVisibility(View.VISIBLE);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		right_btn.setOnClickListener(this);
		gohome_btn.setOnClickListener(this);
	}


	/**
	 * Built while the activity is constructed, so it runs on the main thread and view changes from
	 * the response are applied there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FEEDBACKLISTSUCCESS:
				theme_loading_layout.setVisibility(View.GONE);
				// A successful reply with no entries shows the notice instead of an empty list.
				if(feedBacks.size()>0){
					myAdapter = new MyAdapter();
					view_feed_back_no_text.setVisibility(View.GONE);
					view_feed_back_list.setAdapter(myAdapter);
					view_feed_back_list.setVisibility(View.VISIBLE);
				}else{
				

					view_feed_back_list.setVisibility(View.GONE);
					view_feed_back_list.setVisibility(View.GONE);
					
					view_feed_back_no_text.setVisibility(View.VISIBLE);
				}
				break;
			case FEEDBACKLISTFAIL:
				theme_loading_layout.setVisibility(View.GONE);
				view_feed_back_list.setVisibility(View.GONE);
				// Replaces the notice text, so the notice now reads as a failure and still works
				// as a retry button.
				view_feed_back_no_text.setText(R.string.feed_fail);
				view_feed_back_no_text.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	void getFeedBackList(){
		// Clearing first stops a second fetch from appending duplicates to entries already held.
		feedBacks.clear();
		final  Message message =mHandler.obtainMessage();
		// The message starts as a failure and becomes a success only once the whole reply is
		// parsed.
		message.what = FEEDBACKLISTFAIL;
		DHotelRequestParams   dhotelrequestparams = new DHotelRequestParams();
		dhotelrequestparams.put("clientid", Utils.uid);
		dhotelrequestparams.put("curpage", "1");
		// Only the first page is requested, so at most 100 entries are shown.
		dhotelrequestparams.put("pagesize", "100");
		DHotelResponseHandler dhotelresponsehandler = new  DHotelResponseHandler(){
			
			@Override
			public void onCacheSuccess(org.json.JSONObject jsonobject) {
				// A cached reply is parsed exactly like a fresh one.
				onSuccess(jsonobject);
			};

			@Override
			public void onSuccess(JSONObject jsonobject) {
				
				try {
					Utils.Log(TAG, jsonobject.toString());
					// A reply without this key still counts as a success and leads to the empty
					// notice.
					if(jsonobject.has("getleavewordlist")){
						JSONArray jsonArray = jsonobject.getJSONArray("getleavewordlist");
						for(int i=0; i<jsonArray.length() ; i++){
							FeedBack feedBack = new FeedBack(jsonArray.getJSONObject(i));
							feedBacks.add(feedBack);
						}
					}
					// Reached only if every entry parsed; otherwise the entries added before the
					// error stay in feedBacks, but the failure message is sent.
					message.what =FEEDBACKLISTSUCCESS;
				} catch (Exception err) {
					err.printStackTrace();
				}finally{
					// Sent whether parsing succeeded or threw, so the loader is always hidden.
					mHandler.sendMessage(message);
				}
			}
			@Override
			public void onFailure(Throwable throwable) {
				// Sends the untouched message, which still carries FEEDBACKLISTFAIL.
				mHandler.sendMessage(message);
			}
		};
		DHotelRestClient.post(this, "getleavewordlist",
				dhotelrequestparams, dhotelresponsehandler);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.right_btn:
			intent = new Intent(this,FeedActivity.class);
			startActivity(intent);
			break;
		// The notice doubles as a retry: it shows the loader and fetches again.
		case R.id.view_feed_back_no_text:
			theme_loading_layout.setVisibility(View.VISIBLE);
			feedBacks.clear();
			getFeedBackList();
			break;
		case R.id.gohome_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The position indexes feedBacks directly, because the adapter maps rows one to one onto
		// that list.
		String memo = feedBacks.get(position).getMemo();
		String feedback = feedBacks.get(position).getFeedback();
		Intent intent = new Intent(this,FeedBackDetailActivity.class);
		intent.putExtra("memo", memo);
		intent.putExtra("feedback", feedback);
		intent.putExtra("titlename", titlename);
		startActivity(intent);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, so an entry just sent from
		// FeedActivity appears.
		feedBacks.removeAll(feedBacks);
		theme_loading_layout.setVisibility(View.VISIBLE);
		getFeedBackList();
	}
	/**
	 * Reads feedBacks live, so its size must not change without a new adapter or a data-change
	 * notice.
	 */
	class MyAdapter extends  BaseAdapter{

		@Override
		public int getCount() {
			return feedBacks.size();
		}

		@Override
		public Object getItem(int position) {
			return feedBacks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id; entries have no id of their own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder =null;
			// Inflates a row only when no recycled view is given, and caches its text views in a
			// Holder tag.
			if(convertView==null){
				holder= new Holder();
				convertView = View.inflate(ViewFeedBackActivity.this, R.layout.view_feedback_item, null);
				holder.view_feed_back_content = (TextView) convertView.findViewById(R.id.view_feed_back_content);
				holder.view_feed_back_time = (TextView) convertView.findViewById(R.id.view_feed_back_time);
				holder.view_feed_time = (TextView) convertView.findViewById(R.id.view_feed_time);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			String feedback = feedBacks.get(position).getFeedback();
			
			// With no reply yet (null or empty), the row shows feed_no; otherwise it shows the
			// feed_new_data text followed by the modify time.
			if(feedback==null||feedback.equals("")){
				holder.view_feed_back_time.setText(R.string.feed_no);
			}else{
				holder.view_feed_back_time.setText(getString(R.string.feed_new_data)+feedBacks.get(position).getModifytime());
			}
			holder.view_feed_time.setText(getString(R.string.feed_refer)+feedBacks.get(position).getCreatetime());
			holder.view_feed_back_content.setText(feedBacks.get(position).getMemo());
			
			return convertView;
		}
		
	}
	
	class Holder{
		TextView view_feed_back_content;
		TextView view_feed_back_time;
		TextView view_feed_time;
		
	}
	
	
	
}
