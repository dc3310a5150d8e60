/*
 * Robolectric tests drive the product screens against a server object whose JSON data and failure
 * switches each test adjusts before a screen asks. The screens are category lists and grids,
 * product lists, two product layouts, the boutique list and favourites. Each test resets the
 * static database helper, the product store connection, the home badge and the layout type, so no
 * state leaks between tests. A screen under test is started from an intent, and helpers wait until
 * its asynchronous load has ended. The tests then read rows by building views from the adapter,
 * tap cells or rows, and check the intent started next. Network loss is simulated through the
 * shadow ConnectivityManager, and server failures through setFailing on a named request.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelio.activity.AppointmentActivity;
import com.weldelio.activity.CategoryActivity;
import com.weldelio.activity.CategoryForGridActivity;
import com.weldelio.activity.LogoActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.activity.MenuForFSActivity;
import com.weldelio.activity.MyfavActivity;
import com.weldelio.activity.ProductBoutiqueActivity;
import com.weldelio.activity.ProductContentActivity;
import com.weldelio.activity.ProductContentActivity_B;
import com.weldelio.activity.ProductsListActivity;
import com.weldelio.activity.SalesPromotionDetail;
import com.weldelio.db.MarketDBHelper;
import com.weldelio.db.ProductService;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Products, categories and favourites against the backend replacement. */
public class ProductTest extends AppTestBase {
	/**
	 * The offline or failure view as texts() flattens it: the message and its two buttons, each
	 * followed by " | ".
	 */
	private static final String NONET = "网络不可用，请检查网络设置 | 刷新 | 设置网络 | ";
	private static final String A3 = "华德A3 1.4T 舒适型";
	/**
	 * The name and detail HTML the server gives for product 101. The product screens pass this
	 * detail on unchanged.
	 */
	private static final String A3_INFO = "<h3>" + A3 + "</h3><p>官方指导价 150000 元，店内优惠价 140000 元。</p>";

	@Before
	public void resetStatics() {
		MarketDBHelper.dBopenHelper = new MarketDBHelper(app); // this test's product table
		// The cached connection is cleared as well, so the product store opens against this test's
		// database.
		ProductService.db_msg = null;
		MainActivity.productnum = new TextView(app); // the HOME badge ProductBoutiqueActivity reads
		MainActivity.productnum.setVisibility(View.GONE);
		// The field is static and persists between tests, so it is set to the same value before
		// each one.
		LogoActivity.layoutType = 1;
	}

	/** The menu screen, started with the intent MainActivity gives its MENU tab, loaded. */
	private MenuForFSActivity menu() throws Exception {
		MenuForFSActivity menu = start(MenuForFSActivity.class, new Intent().putExtra("titlename", "菜单"));
		final ViewGroup pages = (ViewGroup) menu.findViewById(R.id.menu_scrollLayout);
		// The menu pages are added only after its data arrives, so one page is proof that it
		// loaded.
		waitUntil("the menu", () -> pages.getChildCount() > 0);
		return menu;
	}

	/** Taps the cell titled title in a paged grid screen; the screen it starts. */
	private Intent tapCell(Activity screen, String title) throws Exception {
		ViewGroup pages = (ViewGroup) screen.findViewById(R.id.menu_scrollLayout);
		for (int p = 0; p < pages.getChildCount(); p++) {
			// Each page of the paged layout holds its grid as the first child.
			GridView grid = (GridView) ((ViewGroup) pages.getChildAt(p)).getChildAt(0);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Cells are built from the adapter rather than taken from laid-out children, so
				// cells on pages not yet shown can still be matched.
				View cell = grid.getAdapter().getView(i, null, grid);
				// The match is exact, so a title that is a prefix of another title does not hit
				// the wrong cell.
				if (texts(cell).equals(title + " | ")) {
					grid.performItemClick(cell, i, i);
					return nextStarted(title);
				}
			}
		}
		throw new AssertionError("no cell " + title);
	}

	private Intent tapRow(AdapterView<?> list, int position) throws Exception {
		// As in tapCell, the row view comes from the adapter, so rows that are off screen can be
		// tapped too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted("the screen of row " + position);
	}

	/** Every row of the list's adapter (footer included), one a line. */
	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		// The loop runs over the adapter's count, so footers such as a loading or more row appear
		// as lines too.
		for (int i = 0; i < count(list); i++) {
			sb.append(shown(list.getAdapter().getView(i, null, list))).append("\n");
		}
		return sb.toString();
	}

	/** The texts under v, without the line breaks HTML paragraphs end with. */
	private static String shown(View v) {
		return texts(v).replace("\n", "");
	}

	private static int count(AdapterView<?> list) {
		// An adapter not yet set counts as zero rows, so waits can poll before the screen has
		// loaded.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String screen(Intent i) {
		// For a class in the activity subpackage, the short name ".activity.CategoryActivity"
		// becomes "CategoryActivity".
		return i.getComponent().getShortClassName().replace(".activity.", "");
	}

	private static String title(Activity a) {
		return texts(a.findViewById(R.id.title_name));
	}

	/** The stub's live data array (tests add rows before the screen asks). */
	private JSONArray data(String key) throws Exception {
		// The array is returned without copying, so rows put into it appear in the server's later
		// replies.
		return server.data().getJSONArray(key);
	}

	private void addCategories(int parent, int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			// Ids are parent × 100 + i, so parent 3 with n = 17 gives ids 301 to 317. Each is a
			// final level-2 category with a picture.
			data("categories").put(new JSONObject().put("catid", parent * 100 + i).put("parent", parent)
					.put("catlevel", 2).put("categoryname", "子类" + i).put("finalcat", 1).put("showtype", 1)
					.put("showpic", "images/p1.png"));
		}
	}

	private static void touch(View v, int action, long time, float x) {
		// Every event of a gesture shares down time 0 and y = 100. Only x and the event time vary,
		// and those give the drag its distance and speed.
		v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	private static void swipeLeft(View v) {
		// A 280 px leftward drag in 40 ms, lifted where it ends.
		touch(v, MotionEvent.ACTION_DOWN, 0, 300);
		touch(v, MotionEvent.ACTION_MOVE, 10, 280);
		touch(v, MotionEvent.ACTION_MOVE, 20, 150);
		touch(v, MotionEvent.ACTION_MOVE, 30, 20);
		touch(v, MotionEvent.ACTION_UP, 40, 20);
	}

	private static void tap(View v) {
		// Down and up at the same point 50 ms apart, with no movement, read as a tap.
		touch(v, MotionEvent.ACTION_DOWN, 0, 100);
		touch(v, MotionEvent.ACTION_UP, 50, 100);
	}

	private static int dotSelected(ViewGroup dots) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The selected dot is the one whose drawable was created from pager_dot_selected. The
			// result is -1 when none is.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.pager_dot_selected) {
				return i;
			}
		}
		return -1;
	}

	private void waitToast(final String text) throws Exception {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void waitShown(final View v) throws Exception {
		waitUntil("a view shown", () -> v.isShown());
	}

	/** A product screen as ProductsListActivity starts it, loaded. */
	private ProductContentActivity product(int id) throws Exception {
		final ProductContentActivity pc = start(ProductContentActivity.class, new Intent().putExtra("productid", id));
		// The loading layout is hidden whether the load succeeded, found nothing or failed, so
		// later checks see the final state.
		waitUntil("the product", () -> pc.findViewById(R.id.theme_loading_layout).getVisibility() == View.GONE);
		return pc;
	}

	/** Taps the store button of a screen and waits for the outcome's toast. */
	private void store(Activity a, String outcome) throws Exception {
		a.findViewById(R.id.store).performClick();
		// The "storing" toast appears at once on the click. The outcome toast comes only after the
		// server replies.
		assertEquals("正在收藏…", ShadowToast.getTextOfLatestToast());
		waitToast(outcome);
	}

	private ListView favourites() throws Exception {
		MyfavActivity fav = start(tapCell(menu(), "我的收藏"));
		final View loading = fav.findViewById(R.id.theme_loading_layout);
		// As with products, the loading layout is gone once the list, the empty view or a failure
		// is showing.
		waitUntil("the favourites", () -> loading.getVisibility() == View.GONE);
		return (ListView) fav.findViewById(R.id.foodcate_content_list);
	}

	/** Long-presses row position and confirms the removal. */
	private static void remove(ListView lv, int position) {
		// The long-click listener is called directly, without a touch gesture. The removal then
		// proceeds only when the dialog's yes button is clicked.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position, null, lv), position, position);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_yes).performClick();
	}

	/** Sets the device's network (null: none); the one it had. */
	private NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		// Null leaves no active network. The earlier value is returned so the caller can put it
		// back.
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	// 1. The tests below cover CategoryActivity.

	@Test
	public void orderTabListsCategoriesAndRowsOpenTheNextScreens() throws Exception {
		TabHost tabs = (TabHost) launch().findViewById(android.R.id.tabhost);
		// The ORDER tab's content is a CategoryActivity listing the root categories.
		CategoryActivity roots = start(shadowOf(shadowOf(tabs).getSpecByTag("ORDER")).getContentAsIntent());
		final ListView lv = (ListView) roots.findViewById(R.id.app_List);
		waitUntil("the root categories", () -> count(lv) > 0);
		// All four arrived, so there is no loading footer.
		assertEquals("整车销售 | \n精品配件 | \n保养套餐 | \n二手车 | \n", rows(lv));
		// Row 1 opens the grid screen with cid 2 and show type 2.
		Intent grid = tapRow(lv, 1);
		assertEquals("CategoryForGridActivity 2 2", screen(grid) + " " + grid.getIntExtra("cid", 0) + " " + grid.getIntExtra("showtype", 0));
		// Row 3 goes straight to a product list for cid 4.
		Intent used = tapRow(lv, 3);
		assertEquals("ProductsListActivity 4", screen(used) + " " + used.getIntExtra("cid", 0));

		// Row 0 has subcategories, so it opens another CategoryActivity titled with the row's
		// name.
		Intent deeper = tapRow(lv, 0);
		assertEquals("CategoryActivity 整车销售", screen(deeper) + " " + deeper.getStringExtra("titlename"));
		final ListView cars = (ListView) start(deeper).findViewById(R.id.app_List);
		waitUntil("the car categories", () -> count(cars) > 0);
		assertEquals("轿车 | \nSUV | \n", rows(cars));
		Intent list = tapRow(cars, 0);
		// A leaf category passes its id, level, product show type and name on to the product list.
		assertEquals("ProductsListActivity 11 2 1 轿车", screen(list) + " " + list.getIntExtra("cid", 0) + " "
				+ list.getIntExtra("clevel", 0) + " " + list.getIntExtra("productshowtype", 0) + " " + list.getStringExtra("titlename"));
		final ListView products = (ListView) start(list).findViewById(R.id.app_List);
		waitUntil("the cars", () -> count(products) > 0);
		// With productshowtype 1, a row opens the B layout.
		Intent b = tapRow(products, 0);
		assertEquals("ProductContentActivity_B 101", screen(b) + " " + b.getIntExtra("productid", 0));
	}

	@Test
	public void categoryListShowsPictureRowsAndLoadsTheNextPageAtItsEnd() throws Exception {
		// The server already has two categories under parent 3. With 17 added, there are 19 in
		// all, and the first page shows 15.
		addCategories(3, 17);
		Intent intent = tapCell(menu(), "保养套餐");
		assertEquals("CategoryActivity 3", screen(intent) + " " + intent.getIntExtra("showtype", 0));
		final CategoryActivity cats = start(intent);
		final ListView lv = (ListView) cats.findViewById(R.id.app_List);
		waitUntil("the first page", () -> count(lv) > 0);
		assertEquals(16, count(lv)); // 15 rows and the loading footer
		assertTrue(rows(lv).startsWith("常规保养 | \n深度保养 | \n子类1 | \n"));
		// The first page ends at the thirteenth added category (2 + 13 = 15), followed by the
		// loading footer.
		assertTrue(rows(lv).endsWith("子类13 | \n正在加载更多… | \n"));
		waitUntil("a row's picture", () -> lv.getChildCount() > 0 && ((ImageView) lv.getChildAt(0)
				.findViewById(R.id.article_category_item_pic_iv)).getDrawable() instanceof BitmapDrawable);

		// Scrolling to the end matters because reaching it is what asks for the next page.
		lv.setSelection(lv.getCount() - 1);
		waitUntil("the list at its end", () -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		// A page that fails, offline or on the server, leaves the rows tappable and is asked again.
		NetworkInfo net = network(null);
		// The screen is told the scroll has stopped, as the list would tell it. With no network
		// the page request fails.
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		network(net);
		// The second attempt reaches the server, which now fails the request.
		server.setFailing("getcategorylist", true);
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Repeated until a tap starts a screen, which shows that a failed page load leaves the
		// rows responsive.
		waitUntil("a row tappable", () -> {
			lv.performItemClick(null, 0, 0);
			return shadowOf(app).getNextStartedActivity() != null;
		});
		server.setFailing("getcategorylist", false);
		cats.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 15 + 4 = 19 rows, with no footer once the last page has arrived.
		waitUntil("the second page", () -> count(lv) == 19);
		assertTrue(rows(lv).endsWith("子类16 | \n子类17 | \n")); // all 19: the footer is gone
	}

	@Test
	public void categoryListShowsNoDataAndTheLoadFailure() throws Exception {
		Intent intent = new Intent().putExtra("cid", 4).putExtra("clevel", 1).putExtra("titlename", "二手车");
		// Category 4 has no subcategories, so the empty view shows its no-data text.
		View empty = start(CategoryActivity.class, intent).findViewById(R.id.empty_view);
		waitShown(empty);
		assertEquals("暂无数据 | ", texts(empty));
		server.setFailing("getcategorylist", true);
		// putExtra changes the same intent, so this screen asks for cid 1 with the other extras
		// unchanged.
		View failed = start(CategoryActivity.class, intent.putExtra("cid", 1)).findViewById(R.id.empty_view);
		waitShown(failed);
		assertEquals(NONET, texts(failed));
	}

	// 2. The tests below cover CategoryForGridActivity.

	@Test
	public void gridPagesCategoriesByEightAndSwipes() throws Exception {
		// Two existing categories under parent 2 plus nine added make 11. At eight a page, that is
		// two pages: eight and three.
		addCategories(2, 9);
		Intent intent = tapCell(menu(), "精品配件");
		assertEquals("CategoryForGridActivity", screen(intent));
		// The count from before the screen starts, so exactly one new toast can be checked.
		int toasts = ShadowToast.shownToastCount();
		CategoryForGridActivity grid = start(intent);
		final ViewGroup pages = (ViewGroup) grid.findViewById(R.id.menu_scrollLayout);
		waitUntil("the grid pages", () -> pages.getChildCount() > 0 && pages.isShown());
		assertEquals("精品配件 | ", title(grid));
		assertEquals(2, pages.getChildCount());
		GridView first = (GridView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
		assertEquals(2, first.getNumColumns());
		assertEquals("内饰精品 | \n外饰精品 | \n子类1 | \n子类2 | \n子类3 | \n子类4 | \n子类5 | \n子类6 | \n", rows(first));
		assertEquals("子类7 | \n子类8 | \n子类9 | \n", rows((GridView) ((ViewGroup) pages.getChildAt(1)).getChildAt(0)));
		// Both arrows show, as expected with more than one page.
		assertTrue(grid.findViewById(R.id.arrimg_r).isShown() && grid.findViewById(R.id.arrimg_l).isShown());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("左右滑动查看更多", ShadowToast.getTextOfLatestToast());

		// A swipe can only move the pages once they have a width.
		waitUntil("the pages laid out", () -> pages.getWidth() > 0);
		swipeLeft(pages);
		// Advancing the clock lets the scroller's animation finish. computeScroll then applies its
		// final position, one page width to the right.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		pages.computeScroll(); // as the next frame would
		assertEquals(pages.getWidth(), pages.getScrollX());

		// tapCell also searches the second page, where the ninth added cell is.
		Intent list = tapCell(grid, "子类8");
		assertEquals("ProductsListActivity 208 子类8", screen(list) + " " + list.getIntExtra("cid", 0) + " " + list.getStringExtra("titlename"));
	}

	@Test
	public void gridShowsNoDataAndTheLoadError() throws Exception {
		Intent intent = new Intent().putExtra("cid", 4).putExtra("clevel", 1).putExtra("showtype", 2);
		TextView empty = (TextView) start(CategoryForGridActivity.class, intent).findViewById(R.id.empty_text);
		waitShown(empty);
		assertEquals("暂无数据", empty.getText().toString());

		server.setFailing("getcategorylist", true);
		// The intent now asks for cid 2 while the request fails, so the error text appears and the
		// grid's area is hidden.
		CategoryForGridActivity failed = start(CategoryForGridActivity.class, intent.putExtra("cid", 2));
		TextView error = (TextView) failed.findViewById(R.id.empty_text);
		waitShown(error);
		assertEquals("数据加载失败", error.getText().toString());
		assertEquals(View.GONE, failed.findViewById(R.id.menu_rl).getVisibility());

		// The previous network is not restored here. The third screen starts with no active
		// network.
		network(null);
		CategoryForGridActivity offline = start(CategoryForGridActivity.class, intent);
		waitShown(offline.findViewById(R.id.empty_text));
		// Offline, the screen shows the error text without its loading layout.
		assertEquals(View.GONE, offline.findViewById(R.id.theme_loading_layout).getVisibility());
	}

	// 3. The tests below cover ProductsListActivity.

	@Test
	public void productListPagesByTenWithTheMoreButton() throws Exception {
		Intent intent = tapCell(menu(), "轿车");
		assertEquals("ProductsListActivity", screen(intent));
		ProductsListActivity products = start(intent);
		final ListView lv = (ListView) products.findViewById(R.id.app_List);
		waitUntil("the first page", () -> count(lv) > 0);
		// Ten products and the more button's footer.
		assertEquals(11, count(lv));
		assertTrue(rows(lv).startsWith(A3 + " | " + A3 + " 现货供应 | \n"));
		assertTrue(rows(lv).endsWith("显示下10条 | \n"));
		waitUntil("a row's picture", () -> lv.getChildCount() > 0
				&& ((ImageView) lv.getChildAt(0).findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);

		// The more button asks for the next page of ten.
		products.findViewById(R.id.more_btn).performClick();
		// The footer row is replaced by the two remaining products: 10 + 2 = 12.
		waitUntil("the second page", () -> count(lv) == 12);
		assertTrue(rows(lv).endsWith("华德E5 长续航版 | 华德E5 长续航版 现货供应 | \n")); // footer gone
		// Row 11 is the last product, and it passes its id and name to the product screen.
		Intent product = tapRow(lv, 11);
		assertEquals("ProductContentActivity 112 华德E5 长续航版",
				screen(product) + " " + product.getIntExtra("productid", 0) + " " + product.getStringExtra("productname"));
	}

	@Test
	public void productListShowsNoDataAndLoadFailures() throws Exception {
		Intent intent = new Intent().putExtra("cid", 1).putExtra("clevel", 1);
		View empty = start(ProductsListActivity.class, intent).findViewById(R.id.empty_view);
		waitShown(empty);
		assertEquals("暂无数据 | ", texts(empty));

		server.setFailing("getproductlist", true);
		// Category 11 has products, but the failing request shows the offline view.
		View failed = start(ProductsListActivity.class, intent.putExtra("cid", 11)).findViewById(R.id.empty_view);
		waitShown(failed);
		assertEquals(NONET, texts(failed));

		// A later page that fails keeps the rows and offers a retry.
		server.setFailing("getproductlist", false);
		// The reused intent now holds cid 11, so this screen gets a full first page.
		ProductsListActivity paged = start(ProductsListActivity.class, intent);
		final ListView lv = (ListView) paged.findViewById(R.id.app_List);
		waitUntil("the first page", () -> count(lv) == 11);
		server.setFailing("getproductlist", true);
		final Button more = (Button) paged.findViewById(R.id.more_btn);
		more.performClick();
		// The failed second page turns the more button into a retry, and the ten rows and footer
		// stay.
		waitUntil("the retry", () -> more.getVisibility() == View.VISIBLE && more.getText().toString().equals("加载失败，点击重试"));
		assertEquals(11, count(lv));
		server.setFailing("getproductlist", false);
		more.performClick();
		waitUntil("the second page", () -> count(lv) == 12);
	}

	// 4. The tests below cover ProductContentActivity.

	@Test
	public void productShowsPicturesWhoseDotsFollowAndATapTogglesTheOverlays() throws Exception {
		ProductContentActivity pc = product(101);
		assertEquals(A3, ((TextView) pc.findViewById(R.id.title)).getText().toString());
		assertEquals(A3 + " 现货供应 | ", shown(pc.findViewById(R.id.des)));
		// Opening a product reports a VP01 stat event to the server.
		waitUntil("the stat event", () -> server.statEvents().contains("VP01"));
		ViewGroup pictures = (ViewGroup) pc.findViewById(R.id.my_priview_group);
		ViewGroup dots = (ViewGroup) pc.findViewById(R.id.pageControl);
		assertEquals(2, pictures.getChildCount());
		assertEquals(2, dots.getChildCount());
		// Before any swipe, the first of the two dots is selected.
		assertEquals(0, dotSelected(dots));
		final View intro = pc.findViewById(R.id.intro);
		assertTrue(intro.isShown() && pc.findViewById(R.id.store).isShown());

		swipeLeft(pictures);
		// The swipe moves to the second picture, and the dots follow.
		assertEquals(1, dotSelected(dots));
		// A tap on the pictures hides the intro and store overlays, and a second tap shows them
		// again.
		tap(pictures);
		waitUntil("the overlays hidden", () -> intro.getVisibility() == View.GONE);
		assertEquals(View.GONE, pc.findViewById(R.id.store).getVisibility());
		tap(pictures);
		waitUntil("the overlays back", () -> intro.getVisibility() == View.VISIBLE);

		// The more-info button passes the product's detail HTML to ProductDetailsActivity.
		pc.findViewById(R.id.get_more_info).performClick();
		Intent more = nextStarted("the details");
		assertEquals("ProductDetailsActivity " + A3_INFO, screen(more) + " " + more.getStringExtra("productdetail"));
		// Tapping the content area opens the details screen too. It shows the product name as its
		// title and loads the same HTML into its web view.
		pc.findViewById(R.id.rl_product_content).performClick();
		Activity details = start(nextStarted("the details"));
		assertEquals(A3 + " | ", title(details));
		assertEquals(A3_INFO, shadowOf((WebView) details.findViewById(R.id.details_webview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void storeSavesTheFavouriteOnce() throws Exception {
		ProductContentActivity pc = product(102);
		// The second argument separates the kinds of favourite. The next test uses 1 for products
		// and 2 for promotions.
		assertEquals(0, ProductService.checkProductMyfavExist(102, 1));
		store(pc, "收藏成功");
		assertTrue(ProductService.checkProductMyfavExist(102, 1) > 0);
		pc.findViewById(R.id.store).performClick();
		// The second tap is rejected at once, with no request, because the store already holds the
		// favourite.
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aProductAndAPromotionOfOneIdKeepTheirOwnFavourites() throws Exception {
		// A copy of the first promotion with id 101, so a product and a promotion share one id.
		data("promotions").put(new JSONObject(data("promotions").getJSONObject(0).toString()).put("id", 101));
		Intent promotion = new Intent().putExtra("id", "101");
		store(product(101), "收藏成功");
		SalesPromotionDetail sp = start(SalesPromotionDetail.class, promotion);
		waitShown(sp.findViewById(R.id.store));
		store(sp, "收藏成功");
		product(101); // each load refreshes its own row
		waitShown(start(SalesPromotionDetail.class, promotion).findViewById(R.id.store));
		assertTrue(ProductService.checkProductMyfavExist(101, 1) > 0);
		assertTrue(ProductService.checkProductMyfavExist(101, 2) > 0);
	}

	@Test
	public void productShowsNoDataTheLoadFailureAndAFailedStore() throws Exception {
		// Id 9999 is unknown to the server, so the screen shows its no-data view.
		ProductContentActivity none = product(9999);
		assertEquals("暂无数据 | ", texts(none.findViewById(R.id.empty_view)));
		// No product was loaded, so neither tap opens anything.
		none.findViewById(R.id.rl_product_content).performClick(); // no product: nothing opens
		none.findViewById(R.id.get_more_info).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		// A failing request shows the offline view.
		server.setFailing("showproductinfo", true);
		final ProductContentActivity failed = product(101);
		assertEquals(NONET, texts(failed.findViewById(R.id.empty_view)));

		// Tapping 刷新 after the network is back shows the product and hides the error.
		server.setFailing("showproductinfo", false);
		failed.findViewById(R.id.refresh_net).performClick();
		// Idling the looper for a second lets the refresh's delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil("the product", () -> failed.findViewById(R.id.intro).isShown());
		assertEquals(View.GONE, failed.findViewById(R.id.empty_view).getVisibility());
		// With the save failing, the failure toast appears and no local row is written.
		server.setFailing("savefavorite", true);
		store(product(101), "收藏失败");
		assertEquals(0, ProductService.checkProductMyfavExist(101, 1));
	}

	// 5. The tests below cover ProductContentActivity_B.

	@Test
	public void productBShowsGalleryRowsAndBooksThisProduct() throws Exception {
		Intent intent = new Intent().putExtra("productid", 101).putExtra("productname", A3);
		ProductContentActivity_B b = start(ProductContentActivity_B.class, intent);
		final View loading = b.findViewById(R.id.theme_loading_layout);
		waitUntil("the product", () -> loading.getVisibility() == View.GONE);
		AdapterView<?> gallery = (AdapterView<?>) b.findViewById(R.id.gallery);
		final TextView counter = (TextView) b.findViewById(R.id.selectnumTextview);
		assertEquals(2, count(gallery));
		// The counter reads position over total, starting at 1/2, and it follows the gallery's
		// selection.
		waitUntil("the counter", () -> "1/2".equals(counter.getText().toString()));
		gallery.setSelection(1);
		waitUntil("the counter following", () -> "2/2".equals(counter.getText().toString()));
		assertEquals(A3 + " | ", texts(b.findViewById(R.id.product_name_Textview)));
		assertEquals(A3_INFO, shadowOf((WebView) b.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data);
		assertEquals("010-88886666 | ", texts(b.findViewById(R.id.telLayout)));
		assertEquals("北京市朝阳区建国路88号 | ", texts(b.findViewById(R.id.addressLayout)));

		b.findViewById(R.id.telLayout).performClick();
		// The dialer gets a tel URI of the digits alone, without the dash.
		assertEquals("tel:01088886666", nextStarted("the dialer").getData().toString());
		b.findViewById(R.id.addressLayout).performClick();
		// The address opens a geo URI with the store's coordinates.
		assertTrue(nextStarted("the map").getData().toString().startsWith("geo:39.9087,116.4551"));
		b.findViewById(R.id.appontmentLayout).performClick();
		Intent booking = nextStarted("the booking");
		// The booking screen gets category "3".
		assertEquals("AppointmentActivity 3", screen(booking) + " " + booking.getStringExtra("cate"));
		final AppointmentActivity form = start(booking);
		waitUntil("the booking form", () -> form.findViewById(R.id.submit_btn).isShown());
		// The booking form keeps each field's input view as the tag of its row. The fifth row's
		// input is filled with the product name.
		View product = (View) ((ViewGroup) form.findViewById(R.id.ll_appointment)).getChildAt(4).getTag();
		assertEquals(A3, ((EditText) product).getText().toString());
	}

	// 6. The tests below cover ProductBoutiqueActivity.

	@Test
	public void boutiqueShowsGroupsPagesAndOpensProductsAndCategories() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten groups of three product ids are added to those the server already has.
			data("groups").put(new JSONArray("[101, 102, 103]"));
		}
		Intent intent = tapCell(menu(), "精品推荐");
		assertEquals("ProductBoutiqueActivity", screen(intent));
		ProductBoutiqueActivity boutique = start(intent);
		final ListView lv = (ListView) boutique.findViewById(R.id.app_List);
		waitUntil("the groups", () -> count(lv) > 0);
		assertEquals(11, count(lv)); // ten groups and the more button
		// Each row shows a group: its first product with name and description, then the other two
		// names.
		assertTrue(rows(lv).startsWith("原厂轮毂 18寸 | 原厂轮毂 18寸 现货供应 | 真皮座椅套 | 车载空气净化器 | \n"
				+ A3 + " | " + A3 + " 现货供应 | 华德X5 2.0T 四驱版 | 华德X3 1.5T 两驱版 | \n"));
		assertTrue(rows(lv).endsWith("显示下10条 | \n"));
		final Button more = (Button) boutique.findViewById(R.id.more_btn);
		NetworkInfo net = network(null);
		more.performClick(); // offline: the button comes back as a retry
		waitUntil("the retry", () -> more.getVisibility() == View.VISIBLE && more.getText().toString().equals("加载失败，点击重试"));
		network(net);
		more.performClick();
		// The retry, now online, loads the remaining groups, and the list grows to 12 rows.
		waitUntil("the last groups", () -> count(lv) == 12);

		// The small image in row 0 opens product 301.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.simage).performClick();
		Intent product = nextStarted("the product");
		assertEquals("ProductContentActivity 301", screen(product) + " " + product.getIntExtra("productid", 0));
		// The big image in row 1 opens the first product of that group, 101.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.bimage).performClick();
		assertEquals(101, nextStarted("the product").getIntExtra("productid", 0));

		// The title bar's right button opens the categories with show type 1.
		boutique.findViewById(R.id.right_btn).performClick();
		Intent cats = nextStarted("the categories");
		assertEquals("CategoryActivity 1 产品分类", screen(cats) + " " + cats.getIntExtra("showtype", 0) + " " + cats.getStringExtra("titlename"));
	}

	@Test
	public void boutiqueShowsNoDataAndTheLoadFailure() throws Exception {
		// Index 1 is removed before index 0, so index 0 still points at the original first group.
		// With both gone the server returns no groups.
		data("groups").remove(1);
		data("groups").remove(0);
		View empty = start(ProductBoutiqueActivity.class, new Intent()).findViewById(R.id.empty_view);
		waitShown(empty);
		assertEquals("暂无数据 | ", texts(empty));
		server.setFailing("getproductgrouplist", true);
		// The failing request shows the offline view instead.
		View failed = start(ProductBoutiqueActivity.class, new Intent()).findViewById(R.id.empty_view);
		waitShown(failed);
		assertEquals(NONET, texts(failed));
	}

	// 7. The tests below cover MyfavActivity.

	@Test
	public void favouritesListWhatWasStoredOpensItAndLongPressRemovesIt() throws Exception {
		// One product and one promotion are stored, so both kinds appear in the list.
		store(product(101), "收藏成功");
		SalesPromotionDetail promotion = start(SalesPromotionDetail.class, new Intent().putExtra("id", "1"));
		waitShown(promotion.findViewById(R.id.store));
		store(promotion, "收藏成功");

		final ListView lv = favourites();
		// The newest comes first. Both arrived, so the more row is gone.
		assertEquals("五一购车节 | \n" + A3 + " | \n", rows(lv));
		Intent product = tapRow(lv, 1);
		// Each row opens the screen of its kind: a product by int id, a promotion by string id.
		assertEquals("ProductContentActivity 101", screen(product) + " " + product.getIntExtra("productid", 0));
		Intent active = tapRow(lv, 0);
		assertEquals("SalesPromotionDetail 1", screen(active) + " " + active.getStringExtra("id"));

		// A held finger asks to remove the row and opens nothing.
		waitUntil("the rows laid out", () -> lv.getChildCount() > 1);
		// A point inside the second row, which holds the product.
		float y = lv.getChildAt(1).getTop() + 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The finger is held for a second of looper time, longer than the long-press timeout, so
		// the long-press fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press does not also count as a click.
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_yes).performClick();
		// Another row held before the reply stays.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		waitUntil("the row removed", () -> count(lv) == 1);
		assertEquals("五一购车节 | \n", rows(lv));
		// The local favourite row is deleted as well.
		assertEquals(0, ProductService.checkProductMyfavExist(101, 1));
		assertEquals("五一购车节 | \n", rows(favourites())); // the server forgot it too
	}

	@Test
	public void favouritesPageByTenWithTheMoreRowAndRetryAFailedPage() throws Exception {
		// Eleven stored products (101 to 111), one more than a page holds.
		for (int id = 101; id <= 111; id++) {
			store(product(id), "收藏成功");
		}
		final ListView lv = favourites();
		assertEquals(11, count(lv));
		// The newest favourite, 111, comes first.
		assertTrue(rows(lv).startsWith("华德E5 纯电续航版 | \n"));
		// The tenth row is the more row, tapped through its msg view.
		assertTrue(rows(lv).endsWith("点击加载更多 | \n"));
		View footer = lv.getAdapter().getView(10, null, lv);
		final View more = footer.findViewById(R.id.more1);
		NetworkInfo net = network(null);
		// Offline, the request cannot be made, and the more row comes back.
		footer.findViewById(R.id.msg).performClick();
		waitUntil("the more row back offline", () -> more.getVisibility() == View.VISIBLE);
		network(net);
		server.setFailing("getfavoriteslist", true);
		footer.findViewById(R.id.msg).performClick();
		// The more row hides at once while the page loads.
		assertEquals(View.GONE, more.getVisibility());
		waitUntil("the more row back", () -> more.getVisibility() == View.VISIBLE);
		// The failed page leaves the rows as they were.
		assertEquals(11, count(lv));
		server.setFailing("getfavoriteslist", false);
		footer.findViewById(R.id.msg).performClick();
		// The second page ends with the oldest favourite, product 101.
		waitUntil("the second page", () -> rows(lv).endsWith(A3 + " | \n"));
		assertEquals(11, count(lv)); // all eleven: the more row is gone
	}

	@Test
	public void favouritesShowEmptyAndAFailedRemoveKeepsTheRow() throws Exception {
		ListView empty = favourites();
		// Opening the favourites screen shows the long-press hint as a toast.
		assertEquals("长按条目可删除收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.getEmptyView().isShown());
		assertEquals("暂无收藏 | ", texts(empty.getEmptyView()));

		store(product(103), "收藏成功");
		server.setFailing("removefavorite", true);
		ListView lv = favourites();
		// With the removal failing on the server, the row stays in the list and in the local
		// store.
		remove(lv, 0);
		waitToast("删除收藏失败");
		assertEquals("华德A4 2.0T 时尚型 | \n", rows(lv));
		assertTrue(ProductService.checkProductMyfavExist(103, 1) > 0);
	}
}
