/*
 * Shows a paged list of articles for one category, whose level, id and title arrive as intent
 * extras, and opens the detail screen for a tapped row. getArticles posts a request for the
 * current page with a page size of 10. Its reply handler appends the parsed articles to the shared
 * list, stores the server's total and posts a message code to mHandler. mHandler then updates the
 * screen: the first page builds the adapter, later pages only refresh it, and an error either
 * shows the empty view or turns the footer back into a retry. A footer button drives paging by
 * bumping page before each request, and the footer is removed once the list holds as many articles
 * as the total.
 */
package com.weldelio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelio.R;
import com.weldelio.image.SmartImageView;
import com.weldelio.image.WebImage;
import com.weldelio.model.Article;
import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView title_name;
	private Button gohome_btn, more_btn;
	private LinearLayout loadingLayout, footerload;
	private ListView article_list;
	private TextView empty_view;
	/**
	 * Category level and id from the launching intent, sent with every page request; 0 is used
	 * when an extra is absent.
	 */
	private int clevel, cid;
	private View mViewFooter;
	/**
	 * Message codes posted to mHandler; the reply handler in getArticles sends the code its caller
	 * chose on success and GETARTICLES_ERROR otherwise.
	 */
	private static final int GETARTICLES_AGAIN = 0;
	private static final int GETARTICLES_COMPELETED = 1;
	private static final int GETARTICLES_REFRESHED = 2;
	private static final int GETARTICLES_ERROR = 3;
	/**
	 * 1-based number of the page last requested. The more button increments it before fetching,
	 * and a failed later page decrements it again.
	 */
	private int page=1;
	/**
	 * Articles of all pages loaded so far, appended in reply order; the adapter and onItemClick
	 * index into it by list position.
	 */
	private List<Article> articles = new ArrayList<Article>();
	private String categoryName;
	private MyAdapter myAdapter;
	/**
	 * Total reported by the server's totalcount field; comparing the list size with it decides
	 * whether the footer stays.
	 */
	private int datasTotal;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list);
		initView();
		clevel=getIntent().getIntExtra("clevel", 0);
		cid=getIntent().getIntExtra("cid", 0);
		categoryName=getIntent().getStringExtra("titlename");
		title_name.setText(categoryName);
		article_list.setOnItemClickListener(this);
		// GETARTICLES_COMPELETED sends the first page through the path that
		// builds a new adapter.
		getArticles(GETARTICLES_COMPELETED);
	}

	void initView() {
		gohome_btn = (Button) findViewById(R.id.gohome_btn);
		gohome_btn.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		empty_view = (TextView) findViewById(R.id.empty_view);
		article_list = (ListView) findViewById(R.id.article_list);
		loadingLayout = (LinearLayout) findViewById(R.id.theme_loading_layout);
		mViewFooter = LayoutInflater.from(this).inflate(
				R.layout.list_footer_btn, null);
		more_btn = (Button) mViewFooter.findViewById(R.id.more_btn);
		more_btn.setOnClickListener(this);
		// Not selectable, so a tap on the footer row outside its button reaches no row click.
		article_list.addFooterView(mViewFooter, null, false);
		footerload = (LinearLayout) mViewFooter.findViewById(R.id.loading_more);
		footerload.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gohome_btn:
			finish();
			break;
		case R.id.more_btn:
			// Hiding the button while the footer spinner shows keeps a second tap from requesting
			// another page before this one answers.
			more_btn.setVisibility(View.GONE);
			footerload.setVisibility(View.VISIBLE);
			page++;
			getArticles(GETARTICLES_REFRESHED);
			break;

		default:
			break;
		}
	}
	/**
	 * Created with the activity, so it handles messages on the main thread; the network callbacks
	 * only post codes, and every view change happens here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Rechecks the network: with a connection it shows the loading layout and fetches
			// again through the first-page path, otherwise it hides the list and shows the empty
			// view.
			case GETARTICLES_AGAIN:
				if (Utils.isNetWork(ArticlesListActivity.this)) {
					loadingLayout.setVisibility(View.VISIBLE);
					article_list.setVisibility(View.VISIBLE);
					getArticles(GETARTICLES_COMPELETED);
				} else {
					loadingLayout.setVisibility(View.GONE);
					article_list.setVisibility(View.GONE);
					empty_view.setVisibility(View.VISIBLE);
				}
				break;
			case GETARTICLES_COMPELETED:
				loadingLayout.setVisibility(View.GONE);
				// A fresh adapter is built for the first page. If that page already holds every
				// article, e.g. 7 of a total of 7, the footer is removed at once; with a total of
				// 23 it stays.
				if (!articles.isEmpty()) {
					loadingLayout.setVisibility(View.GONE);
					myAdapter = new MyAdapter();
					article_list.setAdapter(myAdapter);
					
					if (article_list.getFooterViewsCount() > 0&&articles.size()==datasTotal) {
						article_list.removeFooterView(mViewFooter);
					}
				} else {
					// With nothing loaded, the list shows empty_view in place of its rows.
					article_list.setEmptyView(empty_view);
				}
				break;
				
			case GETARTICLES_REFRESHED:
				if(!articles.isEmpty()){
					myAdapter.notifyDataSetChanged();
				
				// The footer may already be gone. When present, it returns to its button while
				// articles remain, e.g. 20 of 23 after page 2, and is removed once page 3 brings
				// the count to 23.
				if(article_list.getFooterViewsCount() > 0){
					if(articles.size()<datasTotal){
						footerload.setVisibility(View.GONE);
						more_btn.setVisibility(View.VISIBLE);
					}else{
						article_list.removeFooterView(mViewFooter);
					}
				}
				}
				break;
			case GETARTICLES_ERROR:
				// A failed first page leaves nothing to show, so the empty view replaces the list;
				// a failed later page keeps the rows already loaded.
				if (page == 1) {
					loadingLayout.setVisibility(View.GONE);
					empty_view.setVisibility(View.VISIBLE);
					article_list.setEmptyView(empty_view);
				} else {
					footerload.setVisibility(View.GONE);
					more_btn.setVisibility(View.VISIBLE);
					more_btn.setText(R.string.load_fail);
					// Undoes the increment from onClick so the retry asks for the same page again.
					page--;
				}
				break;
			}
		}
	};

	/**
	 * Requests the current page and reports back through mHandler. The argument what is the code
	 * to post when the reply parses: GETARTICLES_COMPELETED from onCreate and the retry path,
	 * GETARTICLES_REFRESHED from the more button.
	 */
	private void getArticles(final int what) {
		DHotelRequestParams dHotelRequestParams = new DHotelRequestParams();
		dHotelRequestParams.put("curpage", String.valueOf(page));
		dHotelRequestParams.put("pagesize", "10");
		dHotelRequestParams.put("catid", String.valueOf(cid));
		dHotelRequestParams.put("catlevel", String.valueOf(clevel));
		final Message msg = new Message();
		// Starts as the error code; only a reply whose JSON parses switches it to what, and the
		// finally block posts it either way.
		msg.what = GETARTICLES_ERROR;
		DHotelResponseHandler dHotelResponseHandler = new DHotelResponseHandler() {
			@Override
			public void onCacheSuccess(JSONObject response) {
				this.onSuccess(response);
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					Log.i("content", response.toString());
					if (response.has("getpagelist")) {
						JSONArray jsonArray = response.getJSONArray("getpagelist");
						// Each entry becomes an Article appended after those of earlier pages. A
						// reply without getpagelist adds nothing but still counts as success.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Article article = new Article(jsonObject);
							articles.add(article);
						}
					}

					if (response.has("totalcount")) {
						// A reply without totalcount keeps the previous total.
						datasTotal = response.optInt("totalcount", 0);
					}

					msg.what = what;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				mHandler.sendMessage(msg);
			}
		};
		// Without a network no request is made: the empty view is shown right here, and the error
		// message turns a later page's footer back into a retry.
		if (Utils.isNetWork(this)) {
			DHotelRestClient.post(this, "getpagelist",
					dHotelRequestParams, dHotelResponseHandler);
		} else {
			loadingLayout.setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
			article_list.setEmptyView(empty_view);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Builds rows straight from articles. convertView is ignored, so every call inflates a fresh
	 * row.
	 */
	class MyAdapter extends BaseAdapter {
		class Holder1 {
			TextView article_title;
			TextView article_time;
			SmartImageView showpic;
		}

		class Holder2 {
			TextView article_title;
			TextView article_time;
		}

		@Override
		public int getCount() {
			// Row count equals the number of loaded articles; the footer belongs to the ListView
			// and is not counted here.
			return !articles.isEmpty() ? articles.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return !articles.isEmpty() ? articles.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String str = articles.get(position).getShowpic();
			// Articles with a picture URL get the layout with an image view; the rest get the
			// text-only layout.
			if (!str.equals("") && str != null) {

				Holder1 holder1 = new Holder1();
				View v_pic = View.inflate(ArticlesListActivity.this,
						R.layout.article_list_item, null);
				holder1.article_title = (TextView) v_pic
						.findViewById(R.id.article_title);
				holder1.article_time = (TextView) v_pic
						.findViewById(R.id.article_time);
				holder1.showpic = (SmartImageView) v_pic
						.findViewById(R.id.showpic);
				holder1.article_title.setText(Html
						.fromHtml(articles.get(position).getTitle()));
				Integer defSrc = R.drawable.def_icon;
				// The picture is loaded from its URL, with def_icon passed as the default image.
				holder1.showpic.setImage(
						new WebImage(str), defSrc);

				// An isshow of 0 hides the time; any other value shows it.
				if (articles.get(position).getIsshow() == 0) {
					holder1.article_time.setVisibility(View.GONE);
				} else {
					holder1.article_time.setText(articles.get(position)
							.getTime());
				}
				return v_pic;
			} else {
				
				View v_nopic = View.inflate(ArticlesListActivity.this,
						R.layout.article_list_item_nopic, null);
				TextView article_title = (TextView) v_nopic
						.findViewById(R.id.article_title);
				TextView article_time = (TextView) v_nopic
						.findViewById(R.id.article_time);
				article_title.setText(Html
						.fromHtml(articles.get(position).getTitle()));
				if (articles.get(position).getIsshow() == 0) {
					article_time.setVisibility(View.GONE);
				} else {
					article_time.setText(articles.get(position).getTime());
				}
				return v_nopic;
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ArticleDetailActivity.class);
		// Positions map straight onto articles because the only footer sits after the rows and is
		// not selectable. The detail screen gets the article id, the category title and the isshow
		// flag.
		intent.putExtra("id", articles.get(position).getId());
		intent.putExtra("titlename", categoryName);
		intent.putExtra("isshow", articles.get(position).getIsshow());
		startActivity(intent);
	}

}
