/*
 * Menu screen with two choices: create an appointment in AppointmentActivity, or list existing
 * ones in AppointmentListActivity. The title comes from the launching intent's "titlename" extra,
 * and a single click handler serves both choices and the home button.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.model.Configures;

public class AppointmentForFxActivity extends Activity implements View.OnClickListener {

	private TextView tv_app_app;
	private TextView tv_app_my_app;
	private Button gohome_btn;
	private TextView title_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment_for_fx);
		tv_app_app = (TextView) findViewById(R.id.tv_app_app);
		tv_app_my_app = (TextView) findViewById(R.id.tv_app_my_app);
		title_name = (TextView) findViewById(R.id.title_name);
		Intent i_t = getIntent();
		title_name.setText(i_t.getStringExtra("titlename"));
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		tv_app_app.setOnClickListener(this);
		tv_app_my_app.setOnClickListener(this);
		gohome_btn.setOnClickListener(this);
		// When Configures.prodcuttype is 4 the home button is hidden, which leaves the system back
		// key as the way out.
		if (Configures.prodcuttype == 4) {
			gohome_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_app_app:
			Intent intent = new Intent(getApplicationContext(), AppointmentActivity.class);
			// Only a title extra is passed here, with no "cate" value.
			intent.putExtra("titlename", getResources().getString(R.string.app_create_app));
			startActivity(intent);
			break;
		case R.id.tv_app_my_app:
			Intent intent1 = new Intent(getApplicationContext(), AppointmentListActivity.class);
			startActivity(intent1);
			break;
		case R.id.gohome_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
