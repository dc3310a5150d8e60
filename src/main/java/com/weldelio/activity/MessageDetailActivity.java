/*
 * Shows one message's title and HTML content from intent extras and redraws them when a new intent
 * reaches the running instance. The "first" extra of the latest intent decides how the screen
 * closes: when true, back or the home button first brings MainActivity forward with "first" set,
 * then this screen finishes; otherwise it just finishes.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.weldelio.R;

/**
 * 消息详情: one message's title and HTML content. Opened from the message list, or from a
 * message notification with "first" set; in that case closing it goes on to MainActivity with
 * "first", which shows the home tab.
 */
public class MessageDetailActivity extends Activity implements View.OnClickListener {

  private TextView tv_title;
  private TextView tv_content;
  private Button goHomeBtn;
  private boolean first = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, as the platform requires.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.message_detail);

    // Views are looked up before showMessage, which writes into them.
    initviews();
    showMessage(getIntent());

    goHomeBtn.setOnClickListener(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Started SINGLE_TOP from a notification: the new message replaces the shown one.
    setIntent(intent);
    showMessage(intent);
  }

  private void initviews() {
    tv_title = (TextView) findViewById(R.id.tv_title);
    tv_content = (TextView) findViewById(R.id.tv_content_message_detail);
    goHomeBtn = (Button) findViewById(R.id.gohome_btn);
  }

  private void showMessage(Intent intent) {
    String title = intent.getStringExtra("title");
    String content = intent.getStringExtra("content");
    // first is overwritten on every intent, so close follows the latest message's extra.
    first = intent.getBooleanExtra("first", false);

    tv_title.setText(title);
    // A null content becomes "" before HTML parsing.
    tv_content.setText(Html.fromHtml(content == null ? "" : content));
  }

  private void close() {
    if (first) {
      Intent intent = new Intent(this, MainActivity.class);
      // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, removing screens above it, and
      // hands it this intent instead of creating a new instance.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("first", true);
      startActivity(intent);
    }
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed so it goes through close instead of the default finish.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      close();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.gohome_btn:
        close();
        break;

      default:
        break;
    }
  }

}
