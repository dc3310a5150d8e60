/*
 * Shows one feedback entry in a title-less screen, filled from the launching intent's "memo",
 * "feedback" and "titlename" extras, and closes when the home button is tapped; initviews has to
 * bind the fields before onCreate fills them.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldelio.R;

public class FeedBackDetailActivity extends Activity implements View.OnClickListener {

  private EditText user_address;
  private EditText feedback_content;
  private Button goHomeBtn;
  private TextView title_name;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature has to be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.view_feed_content);

    Intent intent = this.getIntent();
    String memo = intent.getStringExtra("memo");
    String feedback = intent.getStringExtra("feedback");
    String titlename = intent.getStringExtra("titlename");

    initviews();

    user_address.setText(memo);
    // Only an empty reply is swapped for the noreply text; a null reply goes to setText unchanged.
    if (feedback != null && feedback.equals("")) {
      feedback_content.setText(R.string.noreply);
    } else {
      feedback_content.setText(feedback);
    }
    title_name.setText(titlename);

    goHomeBtn.setOnClickListener(this);
  }

  private void initviews() {
    user_address = (EditText) findViewById(R.id.user_address);
    feedback_content = (EditText) findViewById(R.id.feedback_content);
    goHomeBtn = (Button) findViewById(R.id.gohome_btn);
    title_name = (TextView) findViewById(R.id.title_name);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.gohome_btn:
        finish();
        break;

      default:
        break;
    }
  }

}
