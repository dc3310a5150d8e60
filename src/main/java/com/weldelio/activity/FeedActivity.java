/*
 * Lets the user send a feedback message with a contact field that may be left empty. Submit trims
 * both inputs, requires a non-empty message, and calls sendComment, which posts them to the
 * saveleaveword service and shows a cancellable progress dialog. The reply becomes one Handler
 * message, success or failure. mHandler dismisses the progress dialog and shows either a thanks
 * dialog, whose dismissal returns RESULT_OK with result=success and closes the screen, or a
 * warning dialog that leaves the form open. Cancel and the home button close the screen without
 * sending.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import org.json.JSONObject;

/***
 * @Description: 反馈与建议
 */
public class FeedActivity extends Activity implements View.OnClickListener {
	/**
	 * Created only when a request is sent online; mHandler checks that it exists and is showing
	 * before acting on it.
	 */
	private ProgressDialog pDialog;
	/**
	 * Kept in a field so the thanks dialog's own button listener can dismiss it.
	 */
	private AlertDialog al;
	/**
	 * Message codes for mHandler; every request message starts as COMMENT_FAILURE.
	 */
	public static final int COMMENT_SUCESS = 61;
	public static final int COMMENT_FAILURE = 62;
	private Button rightBtn;
	private TextView titleName;
	private Button myOrderNumButton;
	private EditText feedcontent;
	private EditText address;
	private Button cancel;
	private Button submit;
	private String commentmessage;
	private String commentaddress;
	private Button gohome_btn;
	private String titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feed_content);
		titlename = getIntent().getStringExtra("titlename");
		initTitleBar();
		initviews();
	}

	private void initTitleBar() {
		rightBtn = (Button) findViewById(R.id.right_btn);
		titleName = (TextView) findViewById(R.id.title_name);
		myOrderNumButton = (Button) findViewById(R.id.myordernum_btn);
		myOrderNumButton.setVisibility(View.GONE);
		// The title comes from the titlename extra, so onCreate must read it before calling this
		// method.
		titleName.setText(titlename);
		rightBtn.setVisibility(View.GONE);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
	}

	private void initviews() {
		feedcontent = (EditText) findViewById(R.id.feedback_content);
		address = (EditText) findViewById(R.id.user_address);

		cancel = (Button) findViewById(R.id.cancel_comment);
		submit = (Button) findViewById(R.id.submit_comment);

		
		cancel.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;
		case R.id.submit_comment:
			// Both inputs are trimmed, so a message of only spaces counts as empty and gets the
			// feed_input toast.
			commentmessage = feedcontent.getText().toString().trim();
			commentaddress = address.getText().toString().trim();
			if (!"".equals(commentmessage)) {
				// Values are URL-encoded as UTF-8 here, and sendComment encodes them again before
				// putting them in the request.
				sendComment(Utils.Utf8URLencode(commentmessage),
						Utils.Utf8URLencode(commentaddress));
			} else {
				Toast.makeText(getApplicationContext(), R.string.feed_input, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancel_comment:
			finish();
			break;
		}
	}

	private void sendComment(String mcontents, String maddress) {
		// Taken from mHandler's pool and preset to failure; only a succeed result changes it, so
		// any other parsed outcome ends in the warning dialog.
		final Message message = mHandler.obtainMessage();
		message.what = COMMENT_FAILURE;
		DHotelRequestParams dhotelrequestparams = new DHotelRequestParams();
		String mcontent = Utils.Utf8URLencode(mcontents);
		String maddresss = Utils.Utf8URLencode(maddress);
		Utils.Log("food", "mcontent = " + mcontent + " maddresss = "
				+ maddresss);

		// contact carries the address field and memo carries the feedback text.
		dhotelrequestparams.put("contact", maddresss);
		dhotelrequestparams.put("memo", mcontent);

		DHotelResponseHandler dhotelresponsehandler = new DHotelResponseHandler() {

			@Override
			public void onCacheSuccess(JSONObject jsonobject) {
				onSuccess(jsonobject);
			}

			@Override
			public void onSuccess(JSONObject jsonobject) {
				Utils.Log("food", "onSuccess()..." + jsonobject.toString());
				try {
					if (jsonobject.has("saveleaveword")) {
						JSONObject jo1 = jsonobject
								.optJSONObject("saveleaveword");
						// If saveleaveword is not an object, jo1 is null and this call throws; the
						// catch absorbs it and finally still sends the failure message.
						String result = jo1.optString("result", "").trim();
						Utils.Log("result", result);
						// The match is exact after trimming: succeed passes, while any other text,
						// an empty string or a missing result keeps the failure code.
						if ("succeed".equals(result)) {
							message.what = COMMENT_SUCESS;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(message);
				}
			}

			// A failure posts the failure message too, so the progress dialog goes and the warning
			// dialog appears.
			@Override
			public void onFailure(Throwable throwable) {
				Utils.Log("food", "onFailure()...");
				mHandler.sendMessage(message);
			}
		};

		// Offline, the failure message is sent at once and the warning dialog appears.
		if (Utils.isNetWork(this)) {
			DHotelRestClient.post(this, "saveleaveword", dhotelrequestparams,
					dhotelresponsehandler);
			// The dialog is cancellable; if the user cancels it before the reply, the success
			// branch finds it hidden and shows no thanks dialog.
			pDialog = new ProgressDialog(this);
			pDialog.setCancelable(true);
			pDialog.setMessage(getResources().getString(R.string.feed_commit));
			pDialog.setIndeterminate(true);
			pDialog.show();

		} else {
			Utils.Log("网络不畅通", "网络不畅通");
			message.what = COMMENT_FAILURE;
			mHandler.sendMessage(message);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMENT_SUCESS:
				if (pDialog != null) {
					// A null or hidden progress dialog means no thanks dialog, and the screen
					// stays open.
					if (!pDialog.isShowing()) {
						break;
					}
					pDialog.dismiss();
					String info = getResources().getString(R.string.thanks_msg);
					al = Utils.createDefAlertDialog(FeedActivity.this, info, "", getResources().getString(R.string.i_know), null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							al.dismiss();
						}
					});
					// Closing the thanks dialog in any way, by its button or otherwise, returns
					// RESULT_OK with result=success and finishes.
					al.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.putExtra("result", "success");
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
				}
				Utils.Log("food", " handleMessage ORDER_SUCESS...");
				break;
			case COMMENT_FAILURE:
				// The progress dialog exists only on the online path, so an offline failure skips
				// this dismissal.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				// Passing false means dismissing the warning leaves the form open for another try.
				showWarnDialog(getResources().getString(R.string.remind),
						getResources().getString(R.string.remind_feed_msg), false);
				break;
			}
		}
	};

	/**
	 * Builds a dialog whose single button dismisses it. The dismiss listener, attached after show,
	 * finishes with RESULT_OK only when issucess is true.
	 */
	private void showWarnDialog(String title, String msg, final boolean issucess) {
		AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		ad.show();
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (issucess) {
					Intent intent = new Intent();
					intent.putExtra("result", "success");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
