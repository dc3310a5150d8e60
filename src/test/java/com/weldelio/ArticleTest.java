/*
 * End-to-end UI tests for the article screens, the company information pages and the business
 * list, each driving real activities against the stub backend. Tests reach a screen the way a user
 * would: through a MENU grid cell, a MORE page's JavaScript bridge, or a tab. They then poll with
 * waitUntil until the replies are shown. Server data and failures are changed per test through
 * server.data() and setFailing, and going offline is simulated by clearing the shadow's active
 * network. Rows are compared as the text built by rows and texts, one line per row.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelio.activity.AboutUS;
import com.weldelio.activity.ArticleCategoryActivity;
import com.weldelio.activity.ArticleDetailActivity;
import com.weldelio.activity.ArticlesListActivity;
import com.weldelio.activity.BusinessActivity;
import com.weldelio.activity.CompanyDetailsActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.activity.Share;
import com.weldelio.activity.ShopActivity;
import com.weldelio.activity.YeWuDetailActivity;
import com.weldelio.model.Data;

import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Articles, the company pages (business, corp profile, More's info pages) and the businesses. */
public class ArticleTest extends AppTestBase {


	private Intent tab(MainActivity main, String tag) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The tab's content intent is returned unstarted, so each caller decides how to start that
		// screen.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Launches the app, opens the MENU tab and taps the cell with this title. */
	private Intent menuCell(String title) throws Exception {
		Activity menu = start(tab(launch(), "MENU"));
		final ViewGroup pages = (ViewGroup) menu.findViewById(R.id.menu_scrollLayout);
		// The menu pages are filled only after a reply, so the search waits for the first page.
		waitUntil("the menu", () -> pages.getChildCount() > 0);
		for (int p = 0; p < pages.getChildCount(); p++) {
			// Each menu page's first child is taken as its grid, and cells are matched by their
			// Data title across all pages.
			GridView grid = (GridView) ((ViewGroup) pages.getChildAt(p)).getChildAt(0);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((Data) grid.getItemAtPosition(i)).getTitle().equals(title)) {
					// The click is performed with a null view, so the screen reacts to the
					// position and item alone.
					grid.performItemClick(null, i, i);
					return nextStarted(title);
				}
			}
		}
		throw new AssertionError("no menu cell " + title);
	}

	/** Launches the app, opens the MORE tab and calls its page's bridge as a link there would. */
	private Intent moreItem(String category, String title) throws Exception {
		Activity more = start(tab(launch(), "MORE"));
		// The MORE screen's WebView holds a JavaScript object registered as "more". getMores is
		// looked up by its seven String parameters, and only the second and third, category and
		// title, differ between tests.
		Object bridge = shadowOf((WebView) more.findViewById(R.id.webview_details)).getJavascriptInterface("more");
		Method m = bridge.getClass().getMethod("getMores", String.class, String.class, String.class, String.class,
				String.class, String.class, String.class);
		// setAccessible lets the reflective call go through even when the bridge's class is not
		// public.
		m.setAccessible(true);
		m.invoke(bridge, "0", category, title, "0", "0", "0", "");
		return nextStarted(title);
	}

	/** Lays the list out tall enough to show every row, as when scrolled to its end. */
	private static void layoutAll(ListView lv) {
		// A 100000 px tall exact size makes the ListView create a child for every row starting at
		// position 0, so getChildAt(i) is the row at position i.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 100000);
	}

	/** The texts of each data row (footers left out), one row per line. */
	private static String rows(ListView lv) {
		layoutAll(lv);
		StringBuilder sb = new StringBuilder();
		// getCount includes the footers, which always come last, so subtracting them leaves the
		// data rows.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(texts(lv.getChildAt(i))).append("\n");
		}
		return sb.toString();
	}

	private Intent tapRow(ListView lv, int position) throws Exception {
		layoutAll(lv);
		// The row view is passed, so item-click listeners receive the real row.
		lv.performItemClick(lv.getChildAt(position), position, position);
		return nextStarted("row " + position);
	}

	private static void sleepIdling(long ms) throws Exception {
		// Unlike waitUntil this always runs for the full time, to show that nothing more arrives.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Builds n objects whose values have every # replaced by the item's number, and whose title
	 * and categoryname are prefix plus that number. For example prefix x, n 2 and key catid with
	 * value 10# give catid 101 and 102 with titles x1 and x2.
	 */
	private static JSONArray generated(String prefix, int n, String... keyValues) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 1; i <= n; i++) {
			JSONObject o = new JSONObject();
			for (int k = 0; k < keyValues.length; k += 2) {
				o.put(keyValues[k], keyValues[k + 1].replace("#", String.valueOf(i)));
			}
			// title and categoryname are put last, so they override any key-value pair with the
			// same key.
			a.put(o.put("title", prefix + i).put("categoryname", prefix + i));
		}
		return a;
	}

	// The tests below cover the articles.

	@Test
	public void menuOpensArticleCategoriesWhoseFinalRowsOpenTheList() throws Exception {
		Intent i = menuCell("新闻资讯");
		assertEquals(ArticleCategoryActivity.class.getName(), i.getComponent().getClassName());
		ArticleCategoryActivity cats = start(i);
		final ListView lv = (ListView) cats.findViewById(R.id.app_List);
		waitUntil("categories", () -> lv.getAdapter() != null && !lv.getAdapter().isEmpty());
		assertEquals("新闻资讯", ((TextView) cats.findViewById(R.id.title_name)).getText().toString());
		// The stub has two categories here, and tapping the second opens the article list with its
		// id, level and title as extras.
		assertEquals("公司新闻 | \n行业动态 | \n", rows(lv));
		Intent list = tapRow(lv, 1);
		assertEquals(ArticlesListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(12, list.getIntExtra("cid", 0));
		assertEquals(2, list.getIntExtra("clevel", 0));
		assertEquals("行业动态", list.getStringExtra("titlename"));
	}

	@Test
	public void nonFinalCategoryOpensDeeperScreenWithPictureRows() throws Exception {
		// The ORDER tab of prodcuttype 2 opens the roots this way.
		Intent order = new Intent().putExtra("clevel", 1).putExtra("cid", 0).putExtra("from", 1)
				.putExtra("titlename", "企业");
		ArticleCategoryActivity roots = start(ArticleCategoryActivity.class, order);
		final ListView lv = (ListView) roots.findViewById(R.id.app_List);
		waitUntil("roots", () -> lv.getAdapter() != null && !lv.getAdapter().isEmpty());
		assertEquals("新闻资讯 | \n用车知识 | \n活动回顾 | \n常见问题 | \n", rows(lv));
		// The root screen opened from a tab hides its home button.
		assertEquals(View.GONE, roots.findViewById(R.id.gohome_btn).getVisibility());
		Intent deeper = tapRow(lv, 1);
		assertEquals(ArticleCategoryActivity.class.getName(), deeper.getComponent().getClassName());
		// A non-final category opens another category screen, with showtype 1 so that its rows
		// carry pictures.
		assertEquals(1, deeper.getIntExtra("showtype", -1));
		ArticleCategoryActivity cats = start(deeper);
		final ListView lv2 = (ListView) cats.findViewById(R.id.app_List);
		waitUntil("picture rows", () -> lv2.getAdapter() != null && !lv2.getAdapter().isEmpty());
		assertEquals("保养常识 | \n驾驶技巧 | \n", rows(lv2));
		assertNotNull(lv2.getChildAt(0).findViewById(R.id.article_category_item_pic_iv));
	}

	@Test
	public void categoryPagingAsksEachPageOnceAtTheEndAndAgainAfterAFailure() throws Exception {
		// 31 final categories numbered 1 to 31. With 15 rows per page this gives pages of 15, 15
		// and 1.
		server.data().put("pagecategories",
				generated("分类", 31, "catid", "10#", "parent", "1", "catlevel", "2", "finalcat", "1", "showtype", "0"));
		ArticleCategoryActivity cats = start(menuCell("新闻资讯"));
		final ListView lv = (ListView) cats.findViewById(R.id.app_List);
		// 16 is the first page's 15 rows plus the loading footer.
		waitUntil("page 1", () -> lv.getAdapter() != null && lv.getCount() == 16);
		assertEquals(1, lv.getFooterViewsCount());
		// A finger tap on the loading footer opens nothing.
		layoutAll(lv);
		// Row 15 is the footer; a tap 5 px below its top must not open anything.
		float y = lv.getChildAt(15).getTop() + 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
		// Idling for a second gives any click handler time to run before the test checks that
		// nothing started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getNextStartedActivity());
		layoutAll(lv);
		// Two idle scrolls at the end before the reply send one request only.
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 31 is 30 rows plus the footer. The sleep afterwards checks that no duplicate page shows
		// up late.
		waitUntil("page 2", () -> lv.getCount() == 31);
		sleepIdling(300);
		assertEquals(31, lv.getCount());
		// Page 3 fails first. The rows stay, and the next scroll to the end asks for page 3 again.
		server.setFailing("getpagecategorylist", true);
		layoutAll(lv);
		// A failed page 3 keeps the 30 rows, and the empty view stays hidden because rows exist.
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		sleepIdling(500);
		assertEquals(31, lv.getCount());
		assertEquals(View.GONE, cats.findViewById(R.id.empty_view).getVisibility());
		server.setFailing("getpagecategorylist", false);
		// Offline, a scroll to the end asks nothing, and page 3 is still the next one.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The original network info is kept so it can be restored after the offline check.
		shadowOf(cm).setActiveNetworkInfo(null);
		layoutAll(lv);
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(net);
		layoutAll(lv);
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 3 holds the last row, after which the footer is removed. All 31 titles in order
		// show that no page was skipped or repeated.
		waitUntil("page 3, footer gone", () -> lv.getFooterViewsCount() == 0);
		StringBuilder want = new StringBuilder();
		for (int n = 1; n <= 31; n++) {
			want.append("分类").append(n).append(" | \n");
		}
		assertEquals(want.toString(), rows(lv));
	}

	@Test
	public void categoryFailureRetriesAndEmptyCategoryShowsNoData() throws Exception {
		// The first load fails and the retry returns an empty list, so one test covers both the
		// error view and the no-data view.
		server.data().put("pagecategories", new JSONArray());
		server.setFailing("getpagecategorylist", true);
		ArticleCategoryActivity cats = start(menuCell("新闻资讯"));
		final View empty = cats.findViewById(R.id.empty_view);
		waitUntil("the error view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, cats.findViewById(R.id.refresh_net).getVisibility());
		server.setFailing("getpagecategorylist", false);
		// The refresh button retries, and an empty reply then shows the no-data text with both
		// network buttons hidden.
		cats.findViewById(R.id.refresh_net).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final TextView text = (TextView) cats.findViewById(R.id.nonet_text);
		waitUntil("no data", () -> "暂无数据".equals(text.getText().toString()));
		assertEquals(View.GONE, cats.findViewById(R.id.refresh_net).getVisibility());
		assertEquals(View.GONE, cats.findViewById(R.id.set_net).getVisibility());
	}

	@Test
	public void articleListShowsRowsAndMoreButtonLoadsNextPage() throws Exception {
		// 12 articles with ids 201..2012 and numbered dates. The first is given a picture and the
		// second isshow 0, and that second row shows only its title.
		JSONArray arts = generated("问题", 12, "id", "20#", "catid", "4", "titleinfo", "<p>回答#</p>",
				"modifytime", "2024-05-#", "isshow", "1", "showpic", "");
		arts.getJSONObject(0).put("showpic", "images/p1.png");
		arts.getJSONObject(1).put("isshow", 0);
		server.data().put("articles", arts);
		Intent i = menuCell("常见问题");
		assertEquals(ArticlesListActivity.class.getName(), i.getComponent().getClassName());
		ArticlesListActivity list = start(i);
		final ListView lv = (ListView) list.findViewById(R.id.article_list);
		// 11 is 10 rows plus the more-button footer, so article pages hold 10.
		waitUntil("page 1", () -> lv.getAdapter() != null && lv.getCount() == 11);
		String page1 = rows(lv);
		assertTrue(page1, page1.startsWith("问题1 | 2024-05-1 | \n问题2 | \n问题3 | 2024-05-3 | \n"));
		assertNotNull(lv.getChildAt(0).findViewById(R.id.showpic));
		// The picture view is missing from a row whose article has an empty showpic.
		assertNull(lv.getChildAt(2).findViewById(R.id.showpic));
		final TextView more = (TextView) list.findViewById(R.id.more_btn);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Page 2 fails first, so the button turns into a retry for the same page.
		server.setFailing("getpagelist", true);
		more.performClick();
		// While the page loads, the footer row shows its progress instead of the button and takes no tap.
		assertFalse(lv.getAdapter().isEnabled(lv.getCount() - 1));
		waitUntil("retry button", () -> more.getVisibility() == View.VISIBLE);
		assertEquals("加载失败，点击重试", more.getText().toString());
		server.setFailing("getpagelist", false);
		// Offline, the button stays a retry for the same page.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		more.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, more.getVisibility());
		shadowOf(cm).setActiveNetworkInfo(net);
		more.performClick();
		// Page 2 adds the last two rows, and the footer goes once the list is complete.
		waitUntil("page 2", () -> lv.getFooterViewsCount() == 0);
		assertTrue(rows(lv).endsWith("问题10 | 2024-05-10 | \n问题11 | 2024-05-11 | \n问题12 | 2024-05-12 | \n"));
		Intent detail = tapRow(lv, 1);
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// 202 comes from the id pattern 20# for the second article, whose isshow 0 is passed on
		// unchanged.
		assertEquals(202, detail.getIntExtra("id", 0));
		assertEquals(0, detail.getIntExtra("isshow", -1));
		assertEquals("常见问题", detail.getStringExtra("titlename"));
	}

	@Test
	public void articleListFailureShowsEmptyView() throws Exception {
		// Failing the first page leaves no rows, so the empty view shows and the loading layout is
		// hidden.
		server.setFailing("getpagelist", true);
		ArticlesListActivity list = start(menuCell("常见问题"));
		final View empty = list.findViewById(R.id.empty_view);
		waitUntil("empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.theme_loading_layout).getVisibility());
	}

	/**
	 * Walks categories, then the first category's list, then its first article, checking the
	 * stub's two articles on the way.
	 */
	private ArticleDetailActivity firstNewsArticle() throws Exception {
		ArticleCategoryActivity cats = start(menuCell("新闻资讯"));
		final ListView lv = (ListView) cats.findViewById(R.id.app_List);
		waitUntil("categories", () -> lv.getAdapter() != null && !lv.getAdapter().isEmpty());
		ArticlesListActivity list = start(tapRow(lv, 0));
		final ListView lv2 = (ListView) list.findViewById(R.id.article_list);
		waitUntil("articles", () -> lv2.getAdapter() != null && !lv2.getAdapter().isEmpty());
		assertEquals("华德汽车新展厅盛大开业 | 2024-03-01 10:00:00 | \n华德汽车荣获年度优秀经销商 | 2024-03-15 09:00:00 | \n",
				rows(lv2));
		return start(tapRow(lv2, 0));
	}

	@Test
	public void articleDetailShowsArticleAndShares() throws Exception {
		ArticleDetailActivity detail = firstNewsArticle();
		final View loading = detail.findViewById(R.id.theme_loading_layout);
		waitUntil("the article", () -> loading.getVisibility() == View.GONE);
		assertEquals("公司新闻", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
		assertEquals("华德汽车新展厅盛大开业", ((TextView) detail.findViewById(R.id.article_detail_title)).getText().toString());
		assertEquals("2024-03-01 10:00:00", ((TextView) detail.findViewById(R.id.article_detail_time)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.article_detail_showpic).getVisibility());
		WebView wv = (WebView) detail.findViewById(R.id.article_detail_wv);
		// The article body reaches the WebView through loadDataWithBaseURL, exactly as the stub's
		// HTML.
		assertEquals("<p>位于建国路的新展厅正式开业，面积达3000平方米。</p>", shadowOf(wv).getLastLoadDataWithBaseURL().data);
		detail.findViewById(R.id.right_btn).performClick();
		Intent share = nextStarted("share");
		assertEquals(Share.class.getName(), share.getComponent().getClassName());
		// The share screen gets favoritestype 3, and the shown article is stored on the
		// application object for it.
		assertEquals(3, share.getIntExtra("favoritestype", 0));
		assertEquals(1001, ((DHotelApplication) app).article.getId());
	}

	@Test
	public void articleDetailFailureHidesShare() throws Exception {
		ArticlesListActivity list = start(menuCell("常见问题"));
		final ListView lv = (ListView) list.findViewById(R.id.article_list);
		waitUntil("articles", () -> lv.getAdapter() != null && !lv.getAdapter().isEmpty());
		Intent i = tapRow(lv, 0);
		// The failure is switched on after the list has loaded, so only the detail request fails.
		server.setFailing("showpageinfo", true);
		ArticleDetailActivity detail = start(i);
		final View loading = detail.findViewById(R.id.theme_loading_layout);
		waitUntil("the failure", () -> loading.getVisibility() == View.GONE);
		// After a failed load the share button is hidden, so nothing can be shared.
		assertEquals(View.GONE, detail.findViewById(R.id.right_btn).getVisibility());
	}

	// The tests below cover the company pages and businesses.

	@Test
	public void businessShowsCorpInfoAndOtherShops() throws Exception {
		Intent i = menuCell("公司介绍");
		assertEquals(BusinessActivity.class.getName(), i.getComponent().getClassName());
		BusinessActivity b = start(i);
		final View row = b.findViewById(R.id.rl_other_qiye);
		final View loading = b.findViewById(R.id.theme_loading_layout);
		// Both conditions are awaited because the company info and the other-shop row come from
		// separate replies.
		waitUntil("corp info and shop count", () -> loading.getVisibility() == View.GONE && row.isShown());
		assertEquals("公司介绍", ((TextView) b.findViewById(R.id.title_name)).getText().toString());
		assertEquals("电话：010-88886666", ((TextView) b.findViewById(R.id.y_tel)).getText().toString());
		assertEquals("地址：北京市朝阳区建国路88号", ((TextView) b.findViewById(R.id.y_add)).getText().toString());
		assertEquals("华德汽车4S店集整车销售、零配件、售后服务、信息反馈于一体。",
				((TextView) b.findViewById(R.id.y_info)).getText().toString().trim());
		assertTrue(((TextView) b.findViewById(R.id.other_qiye)).getText().toString().startsWith("其他分店"));
		Gallery g = (Gallery) b.findViewById(R.id.gallery);
		assertEquals(3, g.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// The counter is one-based, so selecting position 1 of 3 reads 2/3.
		g.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/3", ((TextView) b.findViewById(R.id.selectnumTextview)).getText().toString());
		b.findViewById(R.id.y_tel).performClick();
		// The dial URI keeps only the digits of the phone number.
		assertEquals("tel:01088886666", nextStarted("dial").getDataString());
		b.findViewById(R.id.y_add).performClick();
		// The map intent is a geo URI that starts with the stub's coordinates.
		assertTrue(nextStarted("map").getDataString().startsWith("geo:39.9087,116.4551"));
		row.performClick();
		assertEquals(ShopActivity.class.getName(), nextStarted("shops").getComponent().getClassName());
	}

	@Test
	public void businessFailureRetriesAndEmptyRecordShowsNoData() throws Exception {
		// An empty company record on the retry shows the no-data text in the same view that showed
		// the error.
		server.data().put("corp", new JSONObject());
		server.setFailing("getcorpInfodetail", true);
		BusinessActivity b = start(menuCell("公司介绍"));
		final TextView empty = (TextView) b.findViewById(R.id.empty_view);
		// The error text is itself the retry button.
		waitUntil("the error", () -> empty.isShown());
		assertEquals("企业信息加载失败，点击重试", empty.getText().toString());
		server.setFailing("getcorpInfodetail", false);
		empty.performClick();
		waitUntil("no data", () -> "暂无企业信息".equals(empty.getText().toString()));
		assertTrue(empty.isShown());
	}

	@Test
	public void businessTapsBeforeTheCorpInfoDoNothingAndARetryKeepsTheShopCount() throws Exception {
		server.setFailing("getcorpInfodetail", true);
		BusinessActivity b = start(menuCell("公司介绍"));
		final View empty = b.findViewById(R.id.empty_view);
		final View row = b.findViewById(R.id.rl_other_qiye);
		waitUntil("the error and the count", () -> empty.isShown() && row.isShown());
		b.findViewById(R.id.y_tel).performClick();
		b.findViewById(R.id.y_add).performClick();
		// Phone and address taps before any company info has loaded start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		server.setFailing("getcorpInfodetail", false);
		empty.performClick();
		final TextView tel = (TextView) b.findViewById(R.id.y_tel);
		waitUntil("corp info", () -> tel.getText().length() > 0);
		// The shop count from the first reply survives the retry of the company info.
		assertEquals("其他分店（3家）", ((TextView) b.findViewById(R.id.other_qiye)).getText().toString());
	}

	private Activity yewuTab() throws Exception {
		// The SHOPCART tab shows the business screen here, as its title confirms.
		Activity yewu = start(tab(launch(), "SHOPCART"));
		assertEquals("业务", ((TextView) yewu.findViewById(R.id.title_name)).getText().toString());
		return yewu;
	}

	@Test
	public void businessListOpensDetailWithPicturesPhoneAndAddress() throws Exception {
		Activity yewu = yewuTab();
		final ListView lv = (ListView) yewu.findViewById(R.id.lv_yewu);
		waitUntil("businesses", () -> lv.getAdapter() != null && lv.isShown());
		assertEquals("车辆年检代办 | \n车险续保 | \n", rows(lv));
		// The row's own click is performed, not an item click, so the row's listener is what opens
		// the detail.
		lv.getChildAt(0).performClick();
		Intent i = nextStarted("business detail");
		assertEquals(YeWuDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("id"));
		YeWuDetailActivity d = start(i);
		final View info = d.findViewById(R.id.ll_yewu_detal);
		waitUntil("business detail", () -> info.isShown());
		assertEquals("车辆年检代办", ((TextView) d.findViewById(R.id.title_name)).getText().toString());
		assertEquals("010-88887777", ((TextView) d.findViewById(R.id.tv_phone_yewu_detail)).getText().toString());
		assertEquals("北京市朝阳区建国路88号", ((TextView) d.findViewById(R.id.tv_yewu_detail_add)).getText().toString());
		ListView pics = (ListView) d.findViewById(R.id.lv_yewu_detail);
		layoutAll(pics);
		assertEquals(2, pics.getCount());
		// The first picture row hides its image and the second shows it.
		assertEquals(View.GONE, pics.getChildAt(0).findViewById(R.id.iv_yewu_detail_item).getVisibility());
		assertEquals(View.VISIBLE, pics.getChildAt(1).findViewById(R.id.iv_yewu_detail_item).getVisibility());
		WebView desc = (WebView) pics.getChildAt(1).findViewById(R.id.wv_yewu_detail_item);
		assertEquals("<p>所需材料：行驶证、保单。</p>", shadowOf(desc).getLastLoadDataWithBaseURL().data);
		d.findViewById(R.id.tv_phone_yewu_detail).performClick();
		assertEquals("tel:01088887777", nextStarted("dial").getDataString());
		d.findViewById(R.id.tv_yewu_detail_add).performClick();
		assertTrue(nextStarted("map").getDataString().startsWith("geo:39.9087,116.4551"));
	}

	@Test
	public void businessListFailureRetriesAndEmptyListShowsNoData() throws Exception {
		server.data().put("businesses", new JSONArray());
		server.setFailing("getbusinesslist", true);
		Activity yewu = yewuTab();
		final TextView fail = (TextView) yewu.findViewById(R.id.tv_yewu_loadfail);
		waitUntil("the failure", () -> fail.isShown());
		assertEquals("网络不给力，加载失败", fail.getText().toString());
		// A failure shows both the inline text and a toast; tapping the text retries.
		assertEquals("业务列表加载失败", ShadowToast.getTextOfLatestToast());
		server.setFailing("getbusinesslist", false);
		fail.performClick();
		waitUntil("no data", () -> "暂无数据".equals(fail.getText().toString()));
	}

	@Test
	public void businessListRefreshedEmptyHidesTheRowsAndDetailWithoutPicturesStopsLoading() throws Exception {
		// The controller is kept so the activity can be paused and resumed later in the test.
		org.robolectric.android.controller.ActivityController<?> c = org.robolectric.Robolectric.buildActivity(
				com.weldelio.activity.YewuActivity.class, tab(launch(), "SHOPCART")).setup();
		final ListView lv = (ListView) c.get().findViewById(R.id.lv_yewu);
		waitUntil("businesses", () -> lv.getAdapter() != null && lv.isShown());
		JSONObject first = server.data().getJSONArray("businesses").getJSONObject(0);
		server.data().put("businesses", new JSONArray());
		MainActivity.businessnum.setVisibility(View.VISIBLE);
		// Resuming reloads the list, and the now empty reply hides the rows and shows the no-data
		// text.
		c.pause().resume();
		final TextView fail = (TextView) c.get().findViewById(R.id.tv_yewu_loadfail);
		waitUntil("no data", () -> fail.isShown() && "暂无数据".equals(fail.getText().toString()));
		assertEquals(View.GONE, lv.getVisibility());

		// The detail here comes from a business with no picture file, and it ends loading with the
		// failure toast.
		first.remove("showpicfile");
		server.data().put("businesses", new JSONArray().put(first));
		YeWuDetailActivity d = start(YeWuDetailActivity.class, new Intent().putExtra("id", "1").putExtra("titlename", "x"));
		final View loading = d.findViewById(R.id.satr_loading_layout);
		waitUntil("the failure", () -> loading.getVisibility() == View.GONE);
		assertEquals("网络不给力，加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreInfoPagesShowTitleTextAndPictureOnlyForAbout() throws Exception {
		Intent i = moreItem("16", "关于我们");
		assertEquals(CompanyDetailsActivity.class.getName(), i.getComponent().getClassName());
		// infotype 11 selects the about page, the only one that shows the icon; 12 is the help
		// page, which hides it.
		assertEquals(11, i.getIntExtra("infotype", 0));
		CompanyDetailsActivity about = start(i);
		final TextView text = (TextView) about.findViewById(R.id.tv_company_details);
		waitUntil("about", () -> text.getText().length() > 0);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_name)).getText().toString());
		assertEquals("华德汽车客户端为车主提供看车、预约、咨询等服务。", text.getText().toString().trim());
		assertEquals(View.VISIBLE, about.findViewById(R.id.item_icon).getVisibility());
		// Copying the intent keeps its other extras and changes only the page type.
		Intent help = new Intent(i).putExtra("infotype", 12);
		CompanyDetailsActivity page = start(help);
		final TextView text2 = (TextView) page.findViewById(R.id.tv_company_details);
		waitUntil("help", () -> text2.getText().length() > 0);
		assertEquals("使用帮助", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.item_icon).getVisibility());
	}

	@Test
	public void moreInfoPageShowsNoContentWhenEmptyOrFailing() throws Exception {
		// An empty record and a failing request both end in the no-content text, with the loader
		// hidden.
		server.data().put("dydinfo", new JSONObject());
		Intent i = moreItem("17", "使用帮助");
		CompanyDetailsActivity empty = start(i);
		final View none = empty.findViewById(R.id.tv_no_content);
		waitUntil("no content", () -> none.isShown());
		server.setFailing("showdydinfo", true);
		CompanyDetailsActivity failed = start(i);
		final View none2 = failed.findViewById(R.id.tv_no_content);
		waitUntil("no content on failure", () -> none2.isShown());
		assertEquals(View.GONE, failed.findViewById(R.id.theme_loading_layout).getVisibility());
	}

	@Test
	public void aboutUsShowsCorpProfileCallsAndMaps() throws Exception {
		Intent i = moreItem("13", "关于华德");
		// Category 13 opens the company profile screen instead of an info page.
		assertEquals(AboutUS.class.getName(), i.getComponent().getClassName());
		AboutUS about = start(i);
		final TextView name = (TextView) about.findViewById(R.id.busi_name);
		waitUntil("the profile", () -> name.getText().length() > 0);
		assertEquals("企业简介", ((TextView) about.findViewById(R.id.title_name)).getText().toString());
		assertEquals("关于华德", name.getText().toString());
		assertEquals("华德汽车成立于2005年，服务车主超过十万人。",
				((TextView) about.findViewById(R.id.busi_content)).getText().toString().trim());
		about.findViewById(R.id.busi_tel).performClick();
		assertEquals("tel:01088886666", nextStarted("dial").getDataString());
		about.findViewById(R.id.busi_add).performClick();
		assertTrue(nextStarted("map").getDataString().startsWith("geo:39.9087,116.4551"));
	}

	@Test
	public void aboutUsShowsEmptyViewWhenEmptyOrFailing() throws Exception {
		// An empty record first, then a failing request; in both cases the empty view shows, and
		// the phone and address taps start nothing.
		server.data().put("corp", new JSONObject());
		Intent i = moreItem("13", "关于华德");
		AboutUS empty = start(i);
		final View none = empty.findViewById(R.id.empty_view);
		waitUntil("empty", () -> none.isShown());
		server.setFailing("getcorpInfodetail", true);
		AboutUS failed = start(i);
		final View none2 = failed.findViewById(R.id.empty_view);
		waitUntil("empty on failure", () -> none2.isShown());
		failed.findViewById(R.id.busi_tel).performClick();
		failed.findViewById(R.id.busi_add).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
