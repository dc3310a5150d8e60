/*
 * Offers to dial a phone number taken from LogoActivity.hotel_phone with hyphens removed. Dialing
 * logs a stat event and opens the dialer with a tel: URI. Cancelling or pressing back switches
 * MainActivity's tab host to tab 1. Each of these paths sets isCalled, so onResume shows the
 * dialog again when the user comes back.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelio.R;
import com.weldelio.util.StatEvent;
import com.weldelio.util.Utils;

/**
 * 启动时弹出的电话联系的窗口
 * 
 */
public class SECallActivity extends Activity {
	private Button gohome_btn;
	private TextView title_name;
	/**
	 * Static, so it holds the most recently built dialog. The button and key listeners dismiss
	 * through it.
	 */
	private static AlertDialog ad = null;
	private String phoneNumber;// 电话号码
	private Boolean isCalled = false;// 对话框已处理过，回到此页面时重新弹出
	SharedPreferences mPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.se_call);
		// For example "400-123-4567" becomes "4001234567".
		phoneNumber = LogoActivity.hotel_phone.replace("-", "");// 获得logo 所传过来的电话号码
		showCallDlg(phoneNumber, this);
		initView();
	}

	/**
	 * 初始化标题栏的title_name和gohome_btn
	 */
	void initView() {
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setVisibility(View.GONE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.se_call);
	}

	/**
	 * 回到此页面时重新弹出拨号对话框
	 */
	protected void onResume() {
		// The first resume after onCreate does nothing, because isCalled is still false and
		// onCreate has already shown the dialog.
		if (isCalled) {
			isCalled = false;
			showCallDlg(phoneNumber, this);
		}
		super.onResume();
	}

	/**
	 * 弹出是否拨打电话的对话框
	 * 
	 * @param phoneNum
	 * @param ctx
	 */
	public void showCallDlg(final String phoneNum, final Context ctx) {
		CharSequence positiveText = ctx.getString(R.string.call_dial);
		CharSequence negativeText = ctx.getString(R.string.call_cancle);
		CharSequence message = ctx.getString(R.string.call_or_not) + "<br>" + phoneNum;
		ad = Utils.createDefAlertDialog(ctx, message, positiveText, negativeText, 
				/*呼叫按钮*/
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.dismiss();
								// A null or empty number only shows a toast. isCalled stays false,
								// so the dialog does not come back on resume.
								if (phoneNum != null
										&& !phoneNum.equals("")) {
									StatEvent.doStatEvent(
											ctx,
											"sh", 
											"TEL01", /* 拨打酒店电话 */
											"",
											"",
											Utils.Utf8URLencode(ctx
													.getString(R.string.utils_call_key)));
									Uri uri = Uri.parse("tel:" + phoneNum);
									Intent intent = new Intent(
											Intent.ACTION_DIAL, uri);
									// Set before the dialer starts, so returning from it reopens
									// the dialog.
									isCalled = true;
									ctx.startActivity(intent);
								} else {
									Toast.makeText(ctx,
											R.string.call_no_match_number,
											Toast.LENGTH_SHORT).show();
								}
							}
						}, 
					/*取消按钮*/
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isCalled = true;
								MainActivity.mTabHost.setCurrentTab(1);
								ad.dismiss();
							}
						});
		ad.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first back press, not auto-repeats, switches tabs. Returning false
				// leaves the key to the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					isCalled = true;
					MainActivity.mTabHost.setCurrentTab(1);
					ad.dismiss();
					return false;
				}
				return false;
			}
		});
	}

}
