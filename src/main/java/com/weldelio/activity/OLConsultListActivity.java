/*
 * Lists the user's consultation subjects and opens one of them, or a blank new one, in
 * OLConsultDetailActivity. onCreate sets the title from the "titlename" extra and attaches the
 * adapter. Each onResume shows the loading overlay and calls getOnLineConsultList, which empties
 * onLineConsults and posts the request. The response callback fills the list and messages handler,
 * which switches between the list and an empty notice. The adapter must be attached before
 * onResume, because the loader notifies it without a null check.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.weldelio.model.OnLineConsult;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OLConsultListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private MyAdapter adapter;
	private ListView online_consult_list;
	private TextView online_consult_no_text;

	private Button right_btn;
	private Button gohome_btn;
	private TextView title_name;

	private LinearLayout theme_loading_layout;

	protected static final String TAG = "OLCONSULTLISTACTIVITY";

	private String titlename;

	/**
	 * Filled by the network callback and read by MyAdapter and onItemClick; its positions match
	 * the list rows.
	 */
	private List<OnLineConsult> onLineConsults = new ArrayList<OnLineConsult>();

	private static final int GETONLINECONSULTLIST_SUCCESS = 0;
	protected static final int GETONLINECONSULTLIST_FAIL = 1;

	/**
	 * Created with the activity on the main thread, so these view changes run there. The failure
	 * branch hides only the overlay and shows the notice, leaving the list as the loader cleared
	 * it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETONLINECONSULTLIST_SUCCESS:
				theme_loading_layout.setVisibility(View.GONE);

				// An empty successful reply hides the list and shows the notice, so after a
				// successful load only one of the two is visible.
				if (onLineConsults.size() > 0) {
					adapter.notifyDataSetChanged();
					online_consult_no_text.setVisibility(View.GONE);
					online_consult_list.setVisibility(View.VISIBLE);
				} else {
					online_consult_list.setVisibility(View.GONE);
					online_consult_no_text.setVisibility(View.VISIBLE);
				}

				break;
			case GETONLINECONSULTLIST_FAIL:
				theme_loading_layout.setVisibility(View.GONE);
				online_consult_no_text.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_feedback_list);

		initView();

		Intent intent = getIntent();

		titlename = intent.getStringExtra("titlename");
		title_name.setText(titlename);
		// Must happen before onResume, since getOnLineConsultList calls
		// adapter.notifyDataSetChanged directly.
		adapter = new MyAdapter();
		online_consult_list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Because this runs on each resume, subjects created in the detail screen appear when the
		// user comes back.
		theme_loading_layout.setVisibility(View.VISIBLE);
		getOnLineConsultList();
	}

	void initView() {

		theme_loading_layout = (LinearLayout) findViewById(R.id.theme_loading_layout);

		online_consult_list = (ListView) findViewById(R.id.view_feed_back_list);
		online_consult_list.setOnItemClickListener(this);

		online_consult_no_text = (TextView) findViewById(R.id.view_feed_back_no_text);

		online_consult_no_text.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);

		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.feedback);
		right_btn.setVisibility(View.VISIBLE);

		gohome_btn = (Button) findViewById(R.id.gohome_btn);

		right_btn.setOnClickListener(this);
		gohome_btn.setOnClickListener(this);

		if(Configures.prodcuttype == 4){
			
			gohome_btn.setVisibility(View.GONE);
			
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;
		case R.id.right_btn:
			// Started without a subjectid, so the detail screen treats it as a new consultation
			// and its first send opens a subject.
			Intent intent = new Intent(OLConsultListActivity.this,
					OLConsultDetailActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	// 获取在线咨询列表
	private void getOnLineConsultList() {

		// Cleared first so each resume replaces the list instead of appending a second copy.
		onLineConsults.clear();
		adapter.notifyDataSetChanged();

		final Message message = new Message();
		// Stays the failure code unless the whole array parses, so the overlay is hidden on any
		// outcome.
		message.what = GETONLINECONSULTLIST_FAIL;

		DHotelRequestParams params = new DHotelRequestParams();
		params.put("clientid", Utils.uid);
		params.put("shopid", "0");
		params.put("userid", "0");
		// Only the first page, holding up to 100 subjects, is requested.
		params.put("pageno", "1");
		params.put("pagesize", "100");

		DHotelResponseHandler handler = new DHotelResponseHandler() {

			@Override
			public void onCacheSuccess(JSONObject response) {
				super.onCacheSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Utils.Log(TAG, response.toString());
				super.onSuccess(response);

				JSONArray consult;
				try {
					// If the reply has no array under this key, JSONException leaves the failure
					// code in place.
					consult = response.getJSONArray("consultationlist");

					for (int i = 0; i < consult.length(); i++) {
						JSONObject json = (JSONObject) consult.get(i);
						OnLineConsult online = new OnLineConsult(json);
						onLineConsults.add(online);
					}
					message.what = GETONLINECONSULTLIST_SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					OLConsultListActivity.this.handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				OLConsultListActivity.this.handler.sendMessage(message);
			}

		};

		DHotelRestClient.post(this, "getconsultationlist",
				params, handler);
	}

	class MyAdapter extends BaseAdapter {

		public int getCount() {
			return onLineConsults.size();
		}

		public Object getItem(int position) {
			return onLineConsults.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;

			// A new row is inflated only when no recycled view is passed in, and its two TextViews
			// are cached in the tag for later reuse.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(OLConsultListActivity.this,
						R.layout.online_consult_item, null);
				holder.olc_item_content = (TextView) convertView
						.findViewById(R.id.olc_item_content);

				holder.olc_item_time = (TextView) convertView
						.findViewById(R.id.olc_item_time);

				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.olc_item_content.setText(onLineConsults.get(position).olcwords);
			// An absent or empty last-reply time shows a no-reply-yet text in place of the time.
			if (onLineConsults.get(position).olclasttime != null
					&& !onLineConsults.get(position).olclasttime.equals("")) {
				holder.olc_item_time.setText("最新回复:"
						+ onLineConsults.get(position).olclasttime);
			} else {
				holder.olc_item_time.setText("最新回复:暂无回复");
			}

			return convertView;
		}
	}

	class Holder {
		TextView olc_item_content;
		TextView olc_item_time;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(OLConsultListActivity.this,
				OLConsultDetailActivity.class);
		// arg2 is the clicked row position and is used directly as an index into onLineConsults;
		// the item's id becomes the detail screen's subjectid.
		intent.putExtra("subjectid", onLineConsults.get(arg2).id);
		startActivity(intent);
	}

}
