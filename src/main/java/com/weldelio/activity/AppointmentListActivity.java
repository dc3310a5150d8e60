/*
 * Loads the current client's appointments and shows them as numbered rows. onCreate takes the
 * industry type from Configures, binds the views and calls getAppointmentList. Its network
 * callbacks fill strs and then send a status message to handler. handler hides the loading layout
 * and then either attaches a MyAdapter over strs or shows a no-content or error text. strs is the
 * state shared by the callback, the handler and the adapter.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.model.Configures;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int GETAPPOINTMENTLIST_FAIL = 0;
	private static final int GETAPPOINTMENTLIST_SUCCESS = 1;
	protected static final String TAG = "APPOINTMENTLISTACTIVITY";
	private ListView view_feed_back_list;
	private LinearLayout theme_loading_layout;
	private TextView view_feed_back_no_text;
	private TextView title_name;
	private Button gohome_btn;
	private Button right_btn;
	private MyAdapter adapter;
	private int industrytype = 0;
	/**
	 * Filled only by the success callback, before the status message is sent. MyAdapter reads this
	 * list directly and does not hold a copy.
	 */
	private List<String> strs = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETAPPOINTMENTLIST_SUCCESS:
				theme_loading_layout.setVisibility(View.GONE);
				Utils.Log(TAG, strs.size() +"");
				// A successful reply with an empty array shows the no-content text, which differs
				// from the error text used for failures.
				if(strs.size() > 0) {
					view_feed_back_list.setVisibility(View.VISIBLE);
					// A new adapter is created each time a success message arrives.
					adapter = new MyAdapter();
					view_feed_back_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					view_feed_back_list.setVisibility(View.GONE);
					view_feed_back_no_text.setText(R.string.xml_nocontent);
					view_feed_back_no_text.setVisibility(View.VISIBLE);
				}
				break;
			case GETAPPOINTMENTLIST_FAIL:
				theme_loading_layout.setVisibility(View.GONE);
				view_feed_back_no_text.setText(R.string.cfg_getdata_error);
				view_feed_back_no_text.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_feedback_list);
		
		industrytype = Configures.industrytype;
		
		initView();
		getAppointmentList();
	}

	void initView() {
		theme_loading_layout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		theme_loading_layout.setVisibility(View.VISIBLE);
		view_feed_back_list = (ListView) findViewById(R.id.view_feed_back_list);
		view_feed_back_list.setOnItemClickListener(AppointmentListActivity.this);
		view_feed_back_no_text = (TextView) findViewById(R.id.view_feed_back_no_text);
		view_feed_back_no_text.setOnClickListener(AppointmentListActivity.this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.app_title_name);
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.feedback);
		// The button is made visible here and hidden again below, so it ends up hidden while still
		// holding the click listener.
		right_btn.setVisibility(View.VISIBLE);

		gohome_btn = (Button) findViewById(R.id.gohome_btn);

		right_btn.setOnClickListener(AppointmentListActivity.this);
		right_btn.setVisibility(View.GONE);
		gohome_btn.setOnClickListener(AppointmentListActivity.this);
	}

	@Override
	public void onClick(View v) {
		// Only the home button is handled. Taps on the no-content text also reach this method but
		// match no case.
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;
		}
	}

	private void getAppointmentList() {
		final Message message = new Message();
		// The message starts as the failure code and switches to success only after the whole
		// array is read, so a JSONException leaves it as failure.
		message.what = GETAPPOINTMENTLIST_FAIL;
		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		// Utils.uid is sent as the client id, and the industry type is sent as a decimal string.
		dHotelRequestParams.put("clientid", Utils.uid);
		dHotelRequestParams.put("industrytype", industrytype+"");
		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				// Cached responses go only to the base handler, so they never fill the list.
				super.onCacheSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Utils.Log(TAG, response.toString());
				super.onSuccess(response);
				try {
					JSONArray jsonArray = response.getJSONArray("reserveinfo");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						// optString yields an empty string when "result" is missing, so such an
						// entry becomes an empty row instead of an error.
						strs.add(jsonObject.optString("result"));
					}
					message.what = GETAPPOINTMENTLIST_SUCCESS;
				}catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Sent from finally so the loading layout is hidden whether parsing succeeded
					// or threw.
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				handler.sendMessage(message);
			}
		};

		DHotelRestClient.post(AppointmentListActivity.this, "reserveinfo", dHotelRequestParams, dHotelResponseHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return strs.size();
		}

		@Override
		public Object getItem(int position) {
			return strs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Each row is inflated once and its TextViews are cached in a Holder tag, which
			// recycled rows reuse.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(AppointmentListActivity.this, R.layout.appointment_list_item, null);
				holder.app_list_item_title = (TextView) convertView.findViewById(R.id.app_list_item_title);
				holder.app_list_item_content = (TextView) convertView.findViewById(R.id.app_list_item_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Titles are 1-based, so position 0 shows the prefix followed by 1.
			holder.app_list_item_title.setText("预约" + (position + 1));
			holder.app_list_item_content.setText(strs.get(position));
			
			return convertView;
		}
	}
	
	class Holder {
		TextView app_list_item_title;
		TextView app_list_item_content;
	}
}
