/*
 * Shows one consultation thread as a chat-like list and lets the user send a new message into it.
 * onResume and the refresh button call getOnLineConsultDetail. That method empties onLineConsults
 * and posts a request, and its response callback fills the list and sends a Message to handler,
 * which builds the adapter and scrolls to the newest entry. The submit button calls
 * AddOnLineConsult, and a successful reply stores a new subjectid and triggers a reload. subjectid
 * is the state linking the two requests: 0 means no thread yet, and after that the server's value
 * is used for later sends and loads.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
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

public class OLConsultDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Rebuilt on each successful load that has entries; it is null until then, which is why
	 * getOnLineConsultDetail checks it before notifying.
	 */
	private MyAdapter adapter;
	
	private ListView olc_content_lv;
	private EditText olc_content_et;
	private TextView online_consult_no_text;

	private Button right_btn;
	private Button olc_submit;
	private Button gohome_btn;
	private TextView title_name;

	private LinearLayout theme_loading_layout;

	protected static final String TAG = "OLCONSULTDETAILACTIVITY";

	private String titlename;
	private String words;

	/**
	 * Zero until a thread is known. It comes from the "subjectid" extra, which the list screen
	 * supplies on item click and omits for a new consultation.
	 */
	private int subjectid = 0;

	/**
	 * Filled by the network callbacks and read by MyAdapter; handler decides what the screen shows
	 * from its size.
	 */
	private List<OnLineConsult> onLineConsults = new ArrayList<OnLineConsult>();

	private static final int GETCONSULTATIONINFO_SUCCESS = 0;
	protected static final int GETCONSULTATIONINFO_FAIL = 1;
	protected static final int ADDONLINECONSULT_SUCCESS = 2;
	private static final int ADDONLINECONSULT_FAIL = 3;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may change
	 * views. Each request builds its own Message, whose what starts as a failure code and is
	 * switched to success only after the reply is handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETCONSULTATIONINFO_SUCCESS:

				theme_loading_layout.setVisibility(View.GONE);
				online_consult_no_text.setVisibility(View.GONE);
				if (onLineConsults.size() > 0) {
					adapter = new MyAdapter();
					olc_content_lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// Scrolls to the last row so the newest message is in view; with 5 entries
					// this selects position 4.
					olc_content_lv.setSelection(olc_content_lv.getAdapter()
							.getCount() - 1);
				} else {
					online_consult_no_text.setText("暂无咨询.");
					online_consult_no_text.setVisibility(View.VISIBLE);
				}
				break;
			case GETCONSULTATIONINFO_FAIL:
				theme_loading_layout.setVisibility(View.GONE);
				online_consult_no_text.setVisibility(View.VISIBLE);
				break;
			case ADDONLINECONSULT_SUCCESS:
				// Drops any success message still queued before the reload that follows.
				handler.removeMessages(ADDONLINECONSULT_SUCCESS);
				olc_content_et.setText("");
				// Reloads with the subjectid just stored from the reply, so the sent message shows
				// up as the server returns it.
				getOnLineConsultDetail();
				// Submit stays disabled from the click until this or the failure branch runs,
				// which blocks a second send of the same text meanwhile.
				olc_submit.setEnabled(true);
				break;
			case ADDONLINECONSULT_FAIL:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.olc_send_fail),
						Toast.LENGTH_LONG).show();
				olc_submit.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_consult_detail);

		initView();

		Intent intent = getIntent();

		titlename = intent.getStringExtra("titlename");
		// Defaults to 0 when the extra is absent, so the first send opens a new subject.
		subjectid = intent.getIntExtra("subjectid", 0);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning to the screen always re-fetches the thread.
		getOnLineConsultDetail();

	}

	void initView() {
		olc_content_et = (EditText) findViewById(R.id.olc_content_et);

		theme_loading_layout = (LinearLayout) findViewById(R.id.theme_loading_layout);

		olc_content_lv = (ListView) findViewById(R.id.olc_content_lv);
		olc_content_lv.setDividerHeight(0);
		olc_content_lv.setCacheColorHint(0);

		online_consult_no_text = (TextView) findViewById(R.id.view_feed_back_no_text);
		online_consult_no_text.setOnClickListener(this);

		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.olc_detail_title));
		title_name.setFocusable(true);

		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.refresh);
		right_btn.setVisibility(View.VISIBLE);

		olc_submit = (Button) findViewById(R.id.olc_submit);

		gohome_btn = (Button) findViewById(R.id.gohome_btn);

		right_btn.setOnClickListener(this);
		gohome_btn.setOnClickListener(this);
		olc_submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:

			finish();
			break;
		case R.id.right_btn:
			// Unlike onResume, a manual refresh shows the loading overlay; the handler hides it on
			// either outcome.
			theme_loading_layout.setVisibility(View.VISIBLE);
			getOnLineConsultDetail();
			break;

		case R.id.olc_submit:
			// Disabled before the request; both send branches of the handler re-enable it.
			olc_submit.setEnabled(false);
			// Kept in a field because AddOnLineConsult reads it when building the request.
			words = olc_content_et.getText().toString();
			AddOnLineConsult();
			break;

		default:
			break;
		}
	}

	private void AddOnLineConsult() {

		final Message message = new Message();
		// Starts as the failure code, and only a statuscode of "200" changes it, so a parse error
		// or network failure still re-enables submit through the handler.
		message.what = ADDONLINECONSULT_FAIL;

		DHotelRequestParams params = new DHotelRequestParams();
		params.put("clientid", Utils.uid);
		System.out.println(Utils.uid);
		params.put("shopid", "0");
		params.put("userid", "0");
		params.put("words", words);
		// Example: opened without a subjectid, the first send goes out with issubject "1" and
		// subjectid "0"; if the success reply then supplies 17, later sends carry issubject "0"
		// and subjectid "17".
		if (subjectid == 0) {
			params.put("issubject", "1");
		} else {
			params.put("issubject", "0");
		}
		params.put("subjectid", subjectid + "");
		DHotelResponseHandler handler = new DHotelResponseHandler() {

			@Override
			public void onCacheSuccess(JSONObject response) {
				super.onCacheSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				Utils.Log(TAG, response.toString());
				super.onSuccess(response);

				try {
					// Only statuscode "200" is a sent message; any other reply keeps the input and
					// the subjectid. A reply without subjectid resets it to 0, so the next send
					// would open another subject.
					if (response.optString("statuscode", "").equals("200")) {
						subjectid = response.optInt("subjectid", 0);
						message.what = ADDONLINECONSULT_SUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent in finally so the handler hears back even when reading the reply
					// throws.
					OLConsultDetailActivity.this.handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				OLConsultDetailActivity.this.handler.sendMessage(message);
			}

		};

		DHotelRestClient.post(this, "addconsultation", params,
				handler);

	}

	private void getOnLineConsultDetail() {

		// Cleared before the request so a reload never appends a second copy of the thread; the
		// list is told at once.
		onLineConsults.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		final Message message = new Message();
		// Stays the failure code unless the whole array is read, so the loading overlay is hidden
		// on a parse error or a network failure as well.
		message.what = GETCONSULTATIONINFO_FAIL;

		DHotelRequestParams params = new DHotelRequestParams();
		params.put("clientid", Utils.uid);
		params.put("shopid", "0");
		params.put("userid", "0");
		params.put("subjectid", subjectid + "");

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
					// If the reply has no array under this key, JSONException is thrown and the
					// load counts as failed.
					consult = response.getJSONArray("consulationinfo");
					for (int i = 0; i < consult.length(); i++) {
						JSONObject json = (JSONObject) consult.get(i);
						OnLineConsult online = new OnLineConsult(json);
						onLineConsults.add(online);
					}
					message.what = GETCONSULTATIONINFO_SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					OLConsultDetailActivity.this.handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				OLConsultDetailActivity.this.handler.sendMessage(message);
			}

		};

		// The callbacks above report to handler, where success builds the adapter and failure
		// shows the empty-notice text.
		DHotelRestClient.post(this, "getconsultationinfo",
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

		/**
		 * Inflates a fresh row on every call and does not reuse convertView, so a row built from
		 * one of the two layouts is never handed to an entry that needs the other.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			String olccustomer = onLineConsults.get(position).olccustomer;
			View view;

			// Replies from the merchant carry a customer value; the user's own messages do not
			if (olccustomer != null && !olccustomer.equals("")) {

				view = View.inflate(OLConsultDetailActivity.this,
						R.layout.online_consult_detail_ser_item, null);

				TextView olc_detail_ser_content = (TextView) view
						.findViewById(R.id.olc_detail_ser_content);

				TextView olc_detail_ser_time = (TextView) view
						.findViewById(R.id.olc_detail_ser_time);

				olc_detail_ser_content
						.setText(onLineConsults.get(position).olcwords);
				// Merchant rows show a label string, two spaces and the creation time; user rows
				// below follow the same pattern with their own label.
				olc_detail_ser_time.setText(getResources().getString(
						R.string.olc_detail_shanghu)
						+ "  "
						+ onLineConsults.get(position).olccreatetime);

			} else {

				view = View.inflate(OLConsultDetailActivity.this,
						R.layout.online_consult_detail_user_item, null);

				TextView olc_detail_user_content = (TextView) view
						.findViewById(R.id.olc_detail_user_content);

				TextView olc_detail_user_time = (TextView) view
						.findViewById(R.id.olc_detail_user_time);

				olc_detail_user_content
						.setText(onLineConsults.get(position).olcwords);
				olc_detail_user_time.setText(getResources().getString(
						R.string.olc_detail_me)
						+ "  "
						+ onLineConsults.get(position).olccreatetime);

			}

			return view;
		}

		class Holder1 {
			TextView olc_detail_user_content;
			TextView olc_detail_user_time;
		}

		class Holder2 {
			TextView olc_detail_ser_content;
			TextView olc_detail_ser_time;
		}

	}

}
