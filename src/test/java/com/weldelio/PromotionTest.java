/*
 * Drives the promotion screens under Robolectric against the stub server from the base class: the
 * home tab pager of SalesPromotionActivity and its detail screen, the ads pager of
 * SEAdsDisplayActivity, and the swipeable ViewFlipper of PopActivity. Each test first sets server
 * data or marks an endpoint as failing, then starts a screen and waits with waitUntil for the
 * asynchronous reply. It then checks views, toasts, recorded stat events and the intents that were
 * started. Unless a test replaces or edits it, the server's promotion list has two entries, which
 * is why so many counts are 2.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weldelio.activity.CategoryActivity;
import com.weldelio.activity.PopActivity;
import com.weldelio.activity.SEAdsDisplayActivity;
import com.weldelio.activity.SalesPromotionActivity;
import com.weldelio.activity.SalesPromotionDetail;
import com.weldelio.db.MarketDBHelper;
import com.weldelio.db.ProductService;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Promotions: the HOME tab pager, the promotion detail, the SEAds screen and PopActivity. */
public class PromotionTest extends AppTestBase {

	/**
	 * ProductService.db_msg and MarketDBHelper.dBopenHelper are static, so they outlive each test;
	 * both are reset here so the favourite checks run through a new helper every time.
	 */
	@Before
	public void freshDatabase() {
		ProductService.db_msg = null;
		MarketDBHelper.dBopenHelper = new MarketDBHelper(app);
	}


	/**
	 * The cast is unchecked, so the id must name a TextView in the activity's layout; any other
	 * view throws ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a real DOWN and then an UP at (10,10), 50 ms apart, instead of calling performClick,
	 * because performClick only runs the click listener and never reaches touch listeners or
	 * gesture detectors.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * Only the latest toast counts, so an earlier toast with the same text, followed by another
	 * toast, does not end the wait.
	 */
	private void waitToast(final String text) throws Exception {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Every call launches a new app, so a later call sees any server data changed in between; the
	 * title check makes sure the current tab really is the home tab.
	 */
	private SalesPromotionActivity homeTab() throws Exception {
		SalesPromotionActivity home = (SalesPromotionActivity) currentTabScreen(launch());
		assertEquals("首页", text(home, R.id.title_name));
		return home;
	}

	/**
	 * Pages are added to the ViewPager only after the reply arrives, so being shown alone is not
	 * enough; at least one child view is also required.
	 */
	private void waitPager(final ViewPager vp) throws Exception {
		waitUntil("the pager", () -> vp.isShown() && vp.getChildCount() > 0);
	}

	// The tests below cover the HOME tab (SalesPromotionActivity) and the detail.

	@Test
	public void homeTabShowsPromotionsAndOpensTheCurrentOne() throws Exception {
		SalesPromotionActivity home = homeTab();
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_pop);
		waitPager(vp);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals("五一购车节", text(home, R.id.tv_title_pop));
		assertEquals("点击图片查看详情", ShadowToast.getTextOfLatestToast());
		assertTrue(server.statEvents().contains("PT02"));
		// With smooth scrolling off, the page changes at once, so the title can be read on the
		// next line without idling.
		vp.setCurrentItem(1, false);
		assertEquals("夏季免费空调检测", text(home, R.id.tv_title_pop));
		// Child index 0 is a view order, not an adapter position; the expected id "2" shows that
		// the click opens the promotion at the current item.
		vp.getChildAt(0).performClick();
		Intent i = nextStarted("the promotion");
		assertEquals(SalesPromotionDetail.class.getName(), i.getComponent().getClassName());
		// The id travels as a String extra, not an int.
		assertEquals("2", i.getStringExtra("id"));
	}

	@Test
	public void promotionListFailureRetryShowsPagerAgainAndEmptyListShowsNoData() throws Exception {
		server.setFailing("getactivelist", true);
		SalesPromotionActivity home = homeTab();
		final TextView none = (TextView) home.findViewById(R.id.none_data_text);
		waitUntil("the failure", () -> none.isShown());
		assertEquals("加载失败，点击重试", none.getText().toString());
		assertEquals("网络不给力，加载失败", ShadowToast.getTextOfLatestToast());
		server.setFailing("getactivelist", false);
		// Clearing the toasts makes the count at 103 include only the replies to the two retry
		// taps.
		ShadowToast.reset();
		// A second tap while the first retry is pending must not list the promotions twice.
		none.performClick();
		none.performClick();
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_pop);
		// Waiting for both replies before counting pages means a second reply, if it listed the
		// promotions again, would already show up in the count of 2.
		waitUntil("both replies", () -> ShadowToast.shownToastCount() == 2);
		waitPager(vp);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("五一购车节", text(home, R.id.tv_title_pop));

		// An empty array replaces the list, and a freshly launched home tab then shows the no-data
		// text and hides the content layout.
		server.data().put("promotions", new JSONArray());
		SalesPromotionActivity empty = homeTab();
		final TextView none2 = (TextView) empty.findViewById(R.id.none_data_text);
		waitUntil("no data", () -> none2.isShown());
		assertEquals("暂无数据", none2.getText().toString());
		assertEquals(View.GONE, empty.findViewById(R.id.ll_layout).getVisibility());
	}

	@Test
	public void promotionDetailShowsPicturesTogglesAndStores() throws Exception {
		SalesPromotionActivity home = homeTab();
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_pop);
		waitPager(vp);
		vp.getChildAt(0).performClick();
		SalesPromotionDetail d = start(nextStarted("the promotion"));
		final View intro = d.findViewById(R.id.intro);
		waitUntil("the promotion", () -> intro.isShown());
		assertEquals("五一购车节", text(d, R.id.title));
		assertEquals("五一期间购车享最高2万元优惠，再送全年保养。", text(d, R.id.des));
		// The first promotion has two pictures, so both the preview group and the page-control
		// dots have two children.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.my_priview_group)).getChildCount());
		assertEquals(2, ((LinearLayout) d.findViewById(R.id.pageControl)).getChildCount());
		assertTrue(server.statEvents().contains("PT03"));
		// A tap on the pictures hides the overlay, and the next tap shows it again.
		tap(d.findViewById(R.id.my_priview_group));
		// Idling the main looper runs whatever the touch handling posted, before the visibility is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, intro.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.store).getVisibility());
		tap(d.findViewById(R.id.my_priview_group));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, intro.getVisibility());
		// A store is saved on the server and marked locally, then refused as already stored.
		d.findViewById(R.id.store).performClick();
		assertEquals("正在收藏…", ShadowToast.getTextOfLatestToast());
		waitToast("收藏成功");
		// With no page change, the detail shows promotion 1, so a positive count confirms that its
		// favourite was saved locally after the server replied.
		assertTrue(ProductService.checkProductMyfavExist(1, 2) > 0);
		d.findViewById(R.id.store).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void promotionDetailFailureRetriesAndAPromotionWithoutPicturesReloadsOnReturn() throws Exception {
		// A bad third picture entry fails the reply after two pictures were read.
		JSONArray pics = server.data().getJSONArray("promotions").getJSONObject(0).getJSONArray("showpicfile");
		// This appends a third, bad entry to the first promotion's picture array, which is shared
		// with the stub server's data.
		pics.put("x");
		SalesPromotionDetail d = start(SalesPromotionDetail.class, new Intent().putExtra("id", "1"));
		final View empty = d.findViewById(R.id.empty_view);
		waitUntil("the failure", () -> empty.isShown());
		assertEquals(View.GONE, d.findViewById(R.id.theme_loading_layout).getVisibility());
		// Removing the bad entry leaves the two valid pictures, so the retry succeeds.
		pics.remove(2);
		d.findViewById(R.id.refresh_net).performClick();
		// Moves the main looper clock on by one second, so delayed work posted by the retry runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final View intro = d.findViewById(R.id.intro);
		waitUntil("the promotion", () -> intro.isShown());
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.my_priview_group)).getChildCount());

		// Without its picture array, promotion 2's reply fails every time, so the screen stays on
		// the failure view.
		server.data().getJSONArray("promotions").getJSONObject(1).remove("showpicfile");
		// A controller is built here so the test can drive the pause, stop and restart calls
		// itself.
		ActivityController<SalesPromotionDetail> c = Robolectric.buildActivity(SalesPromotionDetail.class,
				new Intent(app, SalesPromotionDetail.class).putExtra("id", "2")).setup();
		final View empty2 = c.get().findViewById(R.id.empty_view);
		waitUntil("the failure", () -> empty2.isShown());
		c.get().findViewById(R.id.set_net).performClick();
		// After set_net is tapped, coming back through onRestart must start a reload: the empty
		// view is hidden and the loading layout is shown again.
		c.pause().stop().restart();
		assertEquals(View.GONE, empty2.getVisibility());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.theme_loading_layout).getVisibility());
	}

	// The tests below cover SEAdsDisplayActivity (the HOME tab of prodcuttype 3).

	private SEAdsDisplayActivity seAds() {
		return start(SEAdsDisplayActivity.class, new Intent().putExtra("from", 1).putExtra("titlename", "首页"));
	}

	private static boolean selected(View dot) {
		// A dot counts as selected when its background was inflated from circle_01.
		return shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.circle_01;
	}

	@Test
	public void seAdsPagesWithDotsToggleAndButtons() throws Exception {
		SEAdsDisplayActivity ads = seAds();
		ViewPager vp = (ViewPager) ads.findViewById(R.id.ads_vp);
		waitPager(vp);
		LinearLayout dots = (LinearLayout) ads.findViewById(R.id.pic_show);
		assertEquals(2, dots.getChildCount());
		assertTrue(selected(dots.getChildAt(0)) && !selected(dots.getChildAt(1)));
		assertEquals("五一购车节", text(ads, R.id.ads_title));
		vp.setCurrentItem(1, false);
		assertEquals("夏季免费空调检测", text(ads, R.id.ads_title));
		assertEquals("六月至八月，到店即可享受免费空调检测。", text(ads, R.id.ads_des));
		assertTrue(!selected(dots.getChildAt(0)) && selected(dots.getChildAt(1)));
		// Each click on the page toggles the overlay: the first shows intro and store, the second
		// hides them, and the third shows them again before the buttons are used.
		View page = vp.getChildAt(0);
		page.performClick();
		assertEquals(View.VISIBLE, ads.findViewById(R.id.ads_intro).getVisibility());
		assertEquals(View.VISIBLE, ads.findViewById(R.id.ads_store).getVisibility());
		page.performClick();
		assertEquals(View.GONE, ads.findViewById(R.id.ads_intro).getVisibility());
		page.performClick();
		ads.findViewById(R.id.ads_category).performClick();
		assertEquals(CategoryActivity.class.getName(), nextStarted("categories").getComponent().getClassName());
		ads.findViewById(R.id.ads_store).performClick();
		// A swipe before the reply leaves the favourite on the promotion that was stored.
		vp.setCurrentItem(0, false);
		waitToast("收藏成功");
		assertTrue(ProductService.checkProductMyfavExist(2, 2) > 0);
		assertEquals(0, ProductService.checkProductMyfavExist(1, 2));
		vp.setCurrentItem(1, false);
		ads.findViewById(R.id.ads_store).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
		ads.findViewById(R.id.ads_share).performClick();
		Intent share = nextStarted("share");
		assertEquals(2, share.getIntExtra("favoritestype", 0));
		// The share uses the application-wide mSalesPromotionList, which must hold the current
		// item at the moment of sharing.
		assertEquals("夏季免费空调检测", ((DHotelApplication) app).mSalesPromotionList.getSubject());
	}

	@Test
	public void seAdsFailureRetriesAndEmptyListShowsEmptyPager() throws Exception {
		server.setFailing("getactivelist", true);
		SEAdsDisplayActivity ads = seAds();
		final View error = ads.findViewById(R.id.ads_error_text);
		waitUntil("the error", () -> error.isShown());
		server.setFailing("getactivelist", false);
		error.performClick();
		ViewPager vp = (ViewPager) ads.findViewById(R.id.ads_vp);
		waitPager(vp);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("五一购车节", text(ads, R.id.ads_title));

		// Unlike the home tab, an empty list here still shows the pager, with an adapter count of
		// 0 and no dots.
		server.data().put("promotions", new JSONArray());
		SEAdsDisplayActivity empty = seAds();
		final ViewPager vp2 = (ViewPager) empty.findViewById(R.id.ads_vp);
		waitUntil("empty pager", () -> vp2.isShown());
		assertEquals(0, vp2.getAdapter().getCount());
		assertEquals(0, ((LinearLayout) empty.findViewById(R.id.pic_show)).getChildCount());
	}

	// The tests below cover PopActivity, which nothing in the app starts.

	private static void swipe(PopActivity pop, float dx) {
		// Calls onFling directly, with DOWN at x=300 and UP at 300+dx. Positive dx goes back a
		// page and negative dx goes forward; for example, dx=-200 gives UP at x=100 and velocityX
		// -1000.
		pop.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 100, 0), dx * 5, 0);
	}

	@Test
	public void popPagesSwipeAndFetchTheNextPagePastTheLast() throws Exception {
		// There are 16 promotions, but the first fetch loads only 15 pages, so moving past page 15
		// has to fetch more.
		JSONArray acts = new JSONArray();
		for (int i = 1; i <= 16; i++) {
			acts.put(new JSONObject().put("id", i).put("subject", "活动" + i).put("intro", "介绍" + i)
					.put("showpic", "images/p1.png"));
		}
		server.data().put("promotions", acts);
		PopActivity pop = start(PopActivity.class, new Intent());
		final ViewFlipper flipper = (ViewFlipper) pop.findViewById(R.id.pop_flipper);
		waitUntil("the first 15 pages", () -> flipper.isShown() && flipper.getChildCount() == 15);
		assertEquals("活动1", text(pop, R.id.pop_title_tv));
		assertEquals(View.GONE, pop.findViewById(R.id.theme_loading_layout).getVisibility());
		// On page 0, a backward swipe only shows the first-page toast.
		swipe(pop, 200);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		// Fourteen forward swipes go from child 0 to child 14, the last page loaded.
		for (int i = 1; i <= 14; i++) {
			swipe(pop, -200);
		}
		assertEquals(14, flipper.getDisplayedChild());
		assertTrue(flipper.getInAnimation() != null && flipper.getOutAnimation() != null);
		View page = flipper.getCurrentView();
		assertEquals("活动15 | 介绍15 | ", texts(page));
		// The page control holds one dot for each of the 16 promotions, even though only 15 pages
		// are loaded.
		assertEquals(16, ((LinearLayout) page.findViewById(R.id.list_line_pageControl)).getChildCount());
		// A failed fetch of the next page adds no pages.
		server.setFailing("activity", true);
		// A forward swipe from the last loaded page starts the fetch of the next page; the loading
		// layout is hidden again once that fetch ends.
		swipe(pop, -200);
		final View loading = pop.findViewById(R.id.satr_loading_layout);
		waitUntil("the failure", () -> loading.getVisibility() == View.GONE);
		assertEquals(15, flipper.getChildCount());
		server.setFailing("activity", false);
		swipe(pop, -200);
		// After a successful fetch, page 16 is appended and shown at index 15.
		waitUntil("page 16", () -> flipper.getChildCount() == 16 && flipper.getDisplayedChild() == 15);
		assertEquals("活动16 | 介绍16 | ", texts(flipper.getCurrentView()));
		swipe(pop, -200);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		swipe(pop, 200);
		// One backward swipe from index 15 lands on 14.
		assertEquals(14, flipper.getDisplayedChild());
	}

	@Test
	public void popFailureShowsTheEmptyText() throws Exception {
		server.setFailing("activity", true);
		PopActivity pop = start(PopActivity.class, new Intent());
		final View none = pop.findViewById(R.id.none_data_text);
		waitUntil("the empty text", () -> none.isShown());
		assertEquals("暂无数据", ((TextView) none).getText().toString());
		assertEquals(View.GONE, pop.findViewById(R.id.pop_flipper).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.satr_loading_layout).getVisibility());
	}
}
