/*
 * Loads one article by page id from the "showpageinfo" service and shows its title, summary, HTML
 * body, optional time and optional picture. The response callback only builds an Article and posts
 * a message; the handler then hides the loading view and fills the views through setData. The
 * share button hands the loaded article to the Share screen through a field on the application
 * object.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Article;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import org.json.JSONObject;

public class ArticleDetailActivity extends Activity implements View.OnClickListener {
	private Article article;
	private TextView article_detail_time, title_name, article_content, article_title;
	private WebView article_detail_wv;
	private LinearLayout loaddinglayout;
	private Button gohome_btn, right_btn;
	private  SmartImageView showpic;
	private static final int GETARTICLEDETAIL_ERROR = 0;
	protected static final int GETARTICLEDETAIL_SUCCESS = 1;
	protected static final String TAG = "ArticleDetailActivity";
	/**
	 * Read from the "isshow" extra; 0, which is also the value when the extra is missing, hides
	 * the time line.
	 */
	private int isshow=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);
		int id = getIntent().getIntExtra("id", 0);
		String str = getIntent().getStringExtra("titlename");
		isshow = getIntent().getIntExtra("isshow", 0);
		initView();
		title_name.setText(str);
		getArticleDetail(id);

	}

	void initView() {
		loaddinglayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		loaddinglayout.setVisibility(View.VISIBLE);
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(this);
		right_btn.setBackgroundResource(R.drawable.share_article);
		right_btn.setVisibility(View.VISIBLE);

		title_name = (TextView) findViewById(R.id.title_name);
		article_detail_time = (TextView) findViewById(R.id.article_detail_time);
		article_content = (TextView) findViewById(R.id.article_detail_content);
		article_title = (TextView) findViewById(R.id.article_detail_title);
		article_detail_wv = (WebView) findViewById(R.id.article_detail_wv);
		// The HTML body is laid out in a single column with no vertical scrollbar.
		article_detail_wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		article_detail_wv.setVerticalScrollBarEnabled(false);
		article_detail_wv.setVerticalScrollbarOverlay(false);
		showpic = (SmartImageView) findViewById(R.id.article_detail_showpic);

	}

	void setData() {
		article_title.setText(Html.fromHtml(article.getTitle()));
		article_content.setText(article.getTitleinfo());
		// This runs after the success case has made the time view visible, so this check decides
		// the final state; the same order lets an empty showpic hide the picture again.
		if (isshow == 0) {
			article_detail_time.setVisibility(View.GONE);
		} else{
			article_detail_time.setText(article.getTime());
		}
		// titleinfo feeds both the plain text view above and this WebView, where it is rendered as
		// UTF-8 HTML.
		article_detail_wv.loadDataWithBaseURL(null, article.getTitleinfo(), "text/html", "utf-8", null);
		article_detail_wv.setVisibility(View.VISIBLE);
		String str = article.getShowpic();

		if (str != null && !str.equals("")) {
			Integer defaultImage = R.drawable.def_icon;
			showpic.setImage(new WebImage(article.getShowpic()), defaultImage);
		} else {
			showpic.setVisibility(View.GONE);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case GETARTICLEDETAIL_ERROR:
				loaddinglayout.setVisibility(View.GONE);
				// Hiding the share button means it cannot be used after a failed load.
				right_btn.setVisibility(View.GONE);
				Utils.Log(TAG, "加载文章详情失败");
				break;
			case GETARTICLEDETAIL_SUCCESS:
				loaddinglayout.setVisibility(View.GONE);
				article_title.setVisibility(View.VISIBLE);
				showpic.setVisibility(View.VISIBLE);
				article_detail_time.setVisibility(View.VISIBLE);
				setData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			ArticleDetailActivity.this.finish();
			break;
		case R.id.right_btn:

			DHotelApplication dHotelApplication = (DHotelApplication) getApplication();
			// The article reaches Share through this application field rather than through intent
			// extras; favoritestype 3 is passed alongside it.
			dHotelApplication.article = article;

			Intent intent = new Intent(this, Share.class);
			intent.putExtra("favoritestype", 3);
			startActivity(intent);

			break;

		default:
			break;
		}

	}

	/**
	 * 获取文章详情
	 * 
	 * @param id
	 */
	private void getArticleDetail(int id) {
		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		dHotelRequestParams.put("pageid", id + "");
		// One Message serves every callback. It stays GETARTICLEDETAIL_ERROR unless the reply
		// holds "showpageinfo", so a reply without that key runs the error case.
		final Message msg = new Message();
		msg.what = GETARTICLEDETAIL_ERROR;
		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject o) {
				onSuccess(o);
			}

			@Override
			public void onSuccess(JSONObject o) {
				JSONObject jo;
				try {
					Log.i("content", o.toString());
					if (o.has("showpageinfo")) {

						jo = o.optJSONObject("showpageinfo");
						article = new Article(jo);
						msg.what = GETARTICLEDETAIL_SUCCESS;
					}

				} finally {
					// Sent from finally, so the message reaches the handler even if building the
					// Article throws.
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Throwable error) {
				mHandler.sendMessage(msg);

			}
		};
		// No network check is made before posting, unlike the category list; a failed call reaches
		// the error case through onFailure.
		DHotelRestClient.post(this, "showpageinfo", dHotelRequestParams, dHotelResponseHandler);
	}
}
