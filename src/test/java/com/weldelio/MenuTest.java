/*
 * Exercises the MENU tab in both its forms, the More tab's web page and its JavaScript bridge,
 * LoadUrlActivity and the in-app update flow, all against the test server. Most tests launch
 * MainActivity, take a tab's content intent out of the TabHost and start that activity themselves.
 * describe and opened turn whatever a tap starts into one text line, so all the targets of a menu
 * can be compared as a single string. The main field holds the launched MainActivity, which tabs()
 * and opened() read. The update tests share the downloaded() file, which is deleted before each
 * test, and notification id 9999.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelio.activity.LogoActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.activity.MenuFor4SActivity;
import com.weldelio.activity.MenuForFSActivity;
import com.weldelio.activity.MoreActity;
import com.weldelio.activity.UpdateActivity;
import com.weldelio.view.ScrollLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The MENU tab (both kinds), sharing by SMS, the More tab's page, LoadUrlActivity and updates. */
public class MenuTest extends AppTestBase {
	/**
	 * Set by tab() or by a test's own launch(); tabs() and opened() read it, so it must be set
	 * before either of them is called.
	 */
	private MainActivity main;

	/**
	 * Each test starts with mounted external storage and no update.apk left over, so
	 * awaitDownload's length check sees only this test's download.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloaded().delete();
	}

	/**
	 * The file that the update download is expected to write, in the public Downloads directory.
	 */
	private static File downloaded() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
	}

	private TabHost tabs() {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	/**
	 * Launches the app afresh, replacing main, then starts the activity that the tab's content
	 * intent names. T is inferred from the assignment, so a mismatched type fails with
	 * ClassCastException at the caller.
	 */
	private <T extends Activity> T tab(String tag) throws Exception {
		main = launch();
		return start(shadowOf(shadowOf(tabs()).getSpecByTag(tag)).getContentAsIntent());
	}

	/** Launches the app and opens the MENU tab, waiting until the menu request has ended. */
	private MenuForFSActivity fsMenu() throws Exception {
		MenuForFSActivity menu = tab("MENU");
		final View loading = menu.findViewById(R.id.theme_loading_layout);
		// The loading layout goes GONE once the request has ended, whether it succeeded or failed,
		// so the failure test can use this helper too.
		waitUntil("the menu", () -> loading.getVisibility() == View.GONE);
		return menu;
	}

	private static ScrollLayout pages(Activity menu) {
		return (ScrollLayout) menu.findViewById(R.id.menu_scrollLayout);
	}

	private static GridView page(Activity menu, int p) {
		// Each page of the ScrollLayout is a container whose first child is the GridView of cells.
		return (GridView) ((ViewGroup) pages(menu).getChildAt(p)).getChildAt(0);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** What an intent opens, with its extras (Strings quoted), the server's address as &lt;server&gt;/. */
	private String describe(Intent i) {
		// An explicit intent is named by its simple class name, with everything up to the last dot
		// removed. An implicit one is named by its action without the android.intent.action.
		// prefix, followed by the decoded data URI, for example SENDTO smsto:.
		StringBuilder sb = new StringBuilder(i.getComponent() != null
				? i.getComponent().getClassName().replaceAll(".*\\.", "")
				: i.getAction().replace("android.intent.action.", "") + " " + Uri.decode(i.getDataString()));
		Bundle b = i.getExtras();
		if (b != null) {
			// Extras are sorted by key through a TreeSet so the output does not depend on Bundle
			// order. Strings are quoted to set them apart from numbers, as in cid=11 next to a
			// quoted titlename.
			for (String k : new TreeSet<String>(b.keySet())) {
				Object v = b.get(k);
				sb.append(' ').append(k).append('=').append(v instanceof String ? "\"" + v + "\"" : v);
			}
		}
		// The server's base URL is replaced by <server>/ so the expected strings do not depend on
		// it; the trailing newline lets results be concatenated.
		return sb.toString().replace(server.baseUrl(), "<server>/") + "\n";
	}

	/** What a tap opened: the started screen, or the tab it switched to. */
	private String opened(int tabBefore) throws Exception {
		// Posted main-thread work runs first, because a tap may switch tabs or start an activity
		// through a posted message.
		shadowOf(Looper.getMainLooper()).idle();
		// A tab switch counts as the result only when the current tab differs from tabBefore;
		// otherwise the next started activity is described.
		if (tabs().getCurrentTab() != tabBefore) {
			return "tab " + tabs().getCurrentTabTag() + "\n";
		}
		return describe(nextStarted("the screen a tap opens"));
	}

	/**
	 * A blocking HTTP GET that reads the whole body in 4096-byte chunks and decodes it as UTF-8,
	 * used to read the page behind a URL that a WebView was given.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, and the > 0 test stops there.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	@Test
	public void fsMenuShowsNineCellsAPageAndSwipes() throws Exception {
		MenuForFSActivity menu = fsMenu();
		assertEquals("菜单", ((TextView) menu.findViewById(R.id.title_name)).getText().toString());
		ScrollLayout pages = pages(menu);
		// The default reply has 21 cells, which at nine a page gives pages of 9, 9 and 3, as the
		// counts below check.
		assertEquals(3, pages.getChildCount());
		assertEquals(3, page(menu, 0).getNumColumns());
		assertEquals(9, page(menu, 0).getAdapter().getCount());
		assertEquals(3, page(menu, 2).getAdapter().getCount());
		// Both arrows are shown when there is more than one page; the failure test checks that a
		// one-page menu hides them.
		assertTrue(shown(menu, R.id.arrimg_l) && shown(menu, R.id.arrimg_r));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.cfg_scroll)));
		assertEquals("预约保养 | 服务热线 | 精品推荐 | 预约试驾 | 地图导航 | 消息中心 | 分享好友 | 公司介绍 | 我的收藏 | ",
				texts(page(menu, 0)));
		final ImageView icon = (ImageView) page(menu, 0).getChildAt(0).findViewById(R.id.ivAppIcon);
		// Icons load in the background: the first cell starts with def_icon, and the wait ends
		// once another drawable has replaced it.
		waitUntil("the first icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.def_icon);

		// A fast swipe to the left moves one page on.
		int w = pages.getWidth();
		assertTrue(w > 0);
		long t = SystemClock.uptimeMillis();
		// Five events 20 ms apart move from w-10 to w-250 at 60 px a step, a left swipe of 240 px
		// in 80 ms.
		for (int i = 0; i <= 4; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, w - 10 - i * 60, 100, 0));
		}
		// idleFor lets the scroll animation run for two seconds of fake time, and computeScroll
		// applies its end position, so scrollX equals one page width.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pages.computeScroll();
		assertEquals(w, pages.getScrollX());
	}

	@Test
	public void layoutTwoPutsSixteenCellsInFourColumns() throws Exception {
		// layout 2 gives four columns and 16 cells a page, so the 21 default cells make pages of
		// 16 and 5.
		server.init().put("layout", 2);
		MenuForFSActivity menu = fsMenu();
		assertEquals(2, pages(menu).getChildCount());
		assertEquals(4, page(menu, 0).getNumColumns());
		assertEquals(16, page(menu, 0).getAdapter().getCount());
		assertEquals(5, page(menu, 1).getAdapter().getCount());
	}

	@Test
	public void fsMenuCellsOpenTheirScreens() throws Exception {
		MenuForFSActivity menu = fsMenu();
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < pages(menu).getChildCount(); p++) {
			GridView grid = page(menu, p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// HOME is selected before each click so opened(1) can tell a tab switch, such as
				// the SHOPCART cell, from a started screen; 1 is HOME's index in the tab order.
				tabs().setCurrentTabByTag("HOME");
				// The cell's position is also passed as its id.
				grid.performItemClick(grid.getChildAt(i), i, i);
				sb.append(opened(1));
			}
		}
		assertEquals("AppointmentActivity cate=\"1\" titlename=\"预约保养\"\n"
				+ "CallHotlineActivity titlename=\"服务热线\"\n"
				+ "ProductBoutiqueActivity titlename=\"精品推荐\"\n"
				+ "AppointmentActivity cate=\"3\" titlename=\"预约试驾\"\n"
				+ "VIEW geo:39.9087,116.4551?q=39.9087,116.4551(北京市朝阳区建国路88号 华德汽车4S店)\n"
				+ "MessageActivity\n"
				+ "SENDTO smsto: sms_body=\"我在用华德汽车客户端，看车、预约保养都很方便，推荐给你！\"\n"
				+ "BusinessActivity titlename=\"公司介绍\"\n"
				+ "MyfavActivity\n"
				+ "ProductsListActivity cid=11 clevel=2 showtype=1 titlename=\"轿车\"\n"
				+ "CategoryForGridActivity cid=2 clevel=1 showtype=2 titlename=\"精品配件\"\n"
				+ "CategoryActivity cid=3 clevel=1 showtype=3 titlename=\"保养套餐\"\n"
				+ "ArticleCategoryActivity cid=1 clevel=1 showtype=0 titlename=\"新闻资讯\"\n"
				+ "ArticlesListActivity cid=4 clevel=1 showtype=0 titlename=\"常见问题\"\n"
				+ "ViewFeedBackActivity titlename=\"意见反馈\"\n"
				+ "tab SHOPCART\n"
				+ "ShopActivity titlename=\"门店列表\"\n"
				+ "MyMapActivity titlename=\"门店地图\"\n"
				+ "LoadUrlActivity titlename=\"关于我们\" webViewUrl=\"<server>/web/about.html\"\n"
				+ "AppointmentForFxActivity titlename=\"快速预约\"\n"
				+ "OLConsultListActivity titlename=\"在线咨询\"\n", sb.toString());
	}

	@Test
	public void menuLoadFailureShowsErrorAndRefreshReloads() throws Exception {
		// With showmenu failing, the menu shows the cfg_getdata_error text, hides menu_rl and
		// toasts article_nonet.
		server.setFailing("showmenu", true);
		MenuForFSActivity menu = fsMenu();
		assertEquals(app.getString(R.string.cfg_getdata_error), ((TextView) menu.findViewById(R.id.empty_text)).getText().toString());
		assertTrue(shown(menu, R.id.empty_text));
		assertTrue(!shown(menu, R.id.menu_rl));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.article_nonet)));

		server.setFailing("showmenu", false);
		// The default cells are kept aside to be restored later, while an empty array is served;
		// an empty reply gives a different text from a failure.
		Object cells = server.data().remove("showmenu");
		server.data().put("showmenu", new JSONArray());
		menu.findViewById(R.id.right_btn).performClick();
		final View loading = menu.findViewById(R.id.theme_loading_layout);
		waitUntil("the empty menu", () -> loading.getVisibility() == View.GONE);
		assertEquals("暂无数据", ((TextView) menu.findViewById(R.id.empty_text)).getText().toString());
		assertTrue(shown(menu, R.id.empty_text));

		server.data().put("showmenu", cells);
		menu.findViewById(R.id.right_btn).performClick();
		// Right after the refresh click the spinner is already visible and the empty text hidden,
		// before any reply arrives.
		assertTrue(loading.getVisibility() == View.VISIBLE && !shown(menu, R.id.empty_text));
		waitUntil("the reloaded menu", () -> loading.getVisibility() == View.GONE);
		assertTrue(shown(menu, R.id.menu_rl));
		assertEquals(3, pages(menu).getChildCount());

		// A one-page menu takes the arrows away, and an empty one the grid.
		JSONArray two = new JSONArray().put(((JSONArray) cells).get(0)).put(((JSONArray) cells).get(1));
		server.data().put("showmenu", two);
		menu.findViewById(R.id.right_btn).performClick();
		waitUntil("the one-page menu", () -> loading.getVisibility() == View.GONE);
		assertTrue(!shown(menu, R.id.arrimg_l) && !shown(menu, R.id.arrimg_r));
		server.data().put("showmenu", new JSONArray());
		menu.findViewById(R.id.right_btn).performClick();
		waitUntil("the empty menu", () -> loading.getVisibility() == View.GONE);
		assertTrue(shown(menu, R.id.empty_text) && !shown(menu, R.id.menu_rl));

		// The 4S menu leaves its spinner for the same error.
		server.setFailing("showmenu", true);
		// The 4S menu is built directly with its own intent and not through MainActivity.
		ActivityController<MenuFor4SActivity> c = Robolectric.buildActivity(MenuFor4SActivity.class,
				new Intent(app, MenuFor4SActivity.class).putExtra("titlename", "菜单")).setup();
		final MenuFor4SActivity menu4s = c.get();
		waitUntil("the 4S error", () -> shown(menu4s, R.id.empty_text));
		assertEquals(app.getString(R.string.cfg_getdata_error), ((TextView) menu4s.findViewById(R.id.empty_text)).getText().toString());
		assertTrue(!shown(menu4s, R.id.theme_loading_layout));

		// Back on it, two entries fill two slots and the error goes; an empty slot does nothing.
		server.setFailing("showmenu", false);
		server.data().put("showmenu", two);
		// Taking the 4S menu from pause back through resume is what makes it request the menu
		// again.
		c.pause().stop().restart().start().resume();
		waitUntil("the 4S menu", () -> !shown(menu4s, R.id.theme_loading_layout));
		assertTrue(!shown(menu4s, R.id.empty_text));
		menu4s.findViewById(R.id.home_menu).performClick();
		assertEquals("预约保养 | 服务热线 | ", texts(menu4s.findViewById(R.id.relate_level_menu)));
		// Cleared so that nothing started earlier can pass for a start caused by the slot click.
		shadowOf(app).clearNextStartedActivities();
		menu4s.findViewById(R.id.ll_shijia).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void fourSMenuOpensLevelMenuAndSlots() throws Exception {
		// This is the intent that MainActivity gives for prodcuttype 2.
		final MenuFor4SActivity menu = start(MenuFor4SActivity.class, new Intent().putExtra("titlename", "菜单"));
		waitUntil("the 4S menu", () -> !shown(menu, R.id.theme_loading_layout));
		ViewGroup level = (ViewGroup) menu.findViewById(R.id.relate_level_menu);
		View homeMenu = menu.findViewById(R.id.home_menu);
		assertEquals(View.GONE, level.getVisibility());
		// The plus drawable marks the closed level menu and minus the open one; the background's
		// resource id is compared, not the image.
		assertEquals(R.drawable.menu_btn_plus, shadowOf(homeMenu.getBackground()).getCreatedFromResId());

		homeMenu.performClick();
		assertEquals(View.VISIBLE, level.getVisibility());
		assertEquals(R.drawable.menu_btn_minus, shadowOf(homeMenu.getBackground()).getCreatedFromResId());
		// Opening the level menu animates each entry with an AnimationSet and makes it clickable;
		// closing it makes the entries unclickable again, as checked at the end.
		assertTrue(level.getChildAt(0).getAnimation() instanceof AnimationSet && level.getChildAt(0).isClickable());
		assertEquals("预约保养 | 服务热线 | 精品推荐 | 预约试驾 | ", texts(level));

		StringBuilder sb = new StringBuilder();
		// The four fixed slots show the first four menu entries, in order.
		for (int id : new int[] {R.id.ll_baoyang, R.id.ll_hujiao, R.id.ll_jinpin, R.id.ll_shijia}) {
			menu.findViewById(id).performClick();
			sb.append(describe(nextStarted("the slot's screen")));
		}
		assertEquals("AppointmentActivity cate=\"1\" titlename=\"预约保养\"\n"
				+ "CallHotlineActivity titlename=\"服务热线\"\n"
				+ "ProductBoutiqueActivity titlename=\"精品推荐\"\n"
				+ "AppointmentActivity cate=\"3\" titlename=\"预约试驾\"\n", sb.toString());

		homeMenu.performClick();
		assertEquals(R.drawable.menu_btn_plus, shadowOf(homeMenu.getBackground()).getCreatedFromResId());
		assertTrue(!level.getChildAt(0).isClickable());
	}

	/**
	 * Calls the More page's links through the `more` bridge as the page would: all of them (except
	 * 15, the update check), recording what each opens, or only those of one category.
	 */
	private String clickMoreLinks(MoreActity more, String onlyCategory) throws Exception {
		WebView web = (WebView) more.findViewById(R.id.webview_details);
		// The page's links are replayed by calling the object registered under the name more,
		// found by reflection since only its runtime class is known here.
		Object bridge = shadowOf(web).getJavascriptInterface("more");
		Method getMores = bridge.getClass().getMethod("getMores", String.class, String.class, String.class,
				String.class, String.class, String.class, String.class);
		// The bridge's class need not be public, so the method is made accessible before invoke.
		getMores.setAccessible(true);
		// The regex takes the seven quoted arguments of each getMores call out of the HTML served
		// at the loaded URL; group 2 is the link's category.
		Matcher m = Pattern.compile("getMores\\('([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)','([^']*)'\\)")
				.matcher(get(shadowOf(web).getLastLoadedUrl()));
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			if (onlyCategory != null && !onlyCategory.equals(m.group(2))) {
				continue;
			}
			// MORE is selected before each call so opened(4) can spot a switch away from it; 4 is
			// MORE's index in the tab order.
			tabs().setCurrentTabByTag("MORE");
			Object[] args = new Object[7];
			for (int i = 0; i < 7; i++) {
				args[i] = m.group(i + 1);
			}
			getMores.invoke(bridge, args);
			shadowOf(Looper.getMainLooper()).idle();
			// Category 15 is still invoked but not recorded, because its update check answers
			// later. In filter mode nothing is recorded, so the caller can inspect what was
			// started or toasted.
			if (onlyCategory == null && !m.group(2).equals("15")) {
				sb.append(m.group(2)).append(": ").append(opened(4));
			}
		}
		return sb.toString();
	}

	@Test
	public void morePageLinksOpenTheirScreens() throws Exception {
		MoreActity more = tab("MORE");
		assertEquals("更多", ((TextView) more.findViewById(R.id.title_name)).getText().toString());
		WebView web = (WebView) more.findViewById(R.id.webview_details);
		String uid = app.getSharedPreferences("DHotel", 0).getString("uid", "");
		// The More page URL carries tenantid and phone from init, and as clientid the uid stored
		// in the DHotel preferences.
		assertEquals(server.baseUrl() + "app/getmores.do?tenantid=1001&systype=android&clientid=" + uid
				+ "&version=1.0&phone=010-88886666", shadowOf(web).getLastLoadedUrl());
		assertEquals("1: CallHotlineActivity titlename=\"服务热线\"\n"
				+ "2: VIEW geo:39.9087,116.4551?q=39.9087,116.4551\n"
				+ "3: MessageActivity\n"
				+ "4: SENDTO smsto: sms_body=\"我在用华德汽车客户端，看车、预约保养都很方便，推荐给你！\"\n"
				+ "5: BusinessActivity titlename=\"企业信息\"\n"
				+ "6: MyfavActivity\n"
				+ "8: CategoryActivity cid=1 clevel=1 showtype=1 titlename=\"整车销售\"\n"
				+ "9: ArticleCategoryActivity cid=1 clevel=1 showtype=0 titlename=\"新闻资讯\"\n"
				+ "10: ViewFeedBackActivity titlename=\"意见反馈\"\n"
				+ "11: tab SHOPCART\n"
				+ "12: ShopActivity\n"
				+ "13: AboutUS\n"
				+ "14: DIAL tel:01088886666\n"
				+ "16: CompanyDetailsActivity infotype=11 titlename=\"关于我们\"\n"
				+ "17: CompanyDetailsActivity infotype=12 titlename=\"使用帮助\"\n"
				+ "18: CompanyDetailsActivity infotype=13 titlename=\"隐私声明\"\n"
				+ "19: CompanyDetailsActivity infotype=14 titlename=\"版权信息\"\n"
				+ "20: LoadUrlActivity titlename=\"品牌官网\" webViewUrl=\"<server>/web/about.html\"\n",
				clickMoreLinks(more, null));
	}

	@Test
	public void shareFailureShowsSmsError() throws Exception {
		server.setFailing("share", true);
		MenuForFSActivity menu = fsMenu();
		// Position 6 on the first page is the share cell; with share failing it toasts sms_error
		// instead of opening SMS.
		page(menu, 0).performItemClick(null, 6, 6);
		waitUntil("the menu's sms_error", () -> app.getString(R.string.sms_error).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// More is started from the MainActivity that fsMenu launched, and only its category 4
		// share link is called.
		MoreActity more = start(shadowOf(shadowOf(tabs()).getSpecByTag("MORE")).getContentAsIntent());
		clickMoreLinks(more, "4");
		waitUntil("More's sms_error", () -> app.getString(R.string.sms_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void webCellShowsItsPageInLoadUrl() throws Exception {
		MenuForFSActivity menu = fsMenu();
		// Position 0 of the third page is the 19th cell overall (after 9 + 9), the web link, which
		// starts LoadUrlActivity.
		page(menu, 2).performItemClick(null, 0, 0);
		Activity web = start(nextStarted("LoadUrlActivity"));
		assertEquals("关于我们", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.load_url_wv)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "web/about.html", url);
		// The same URL is fetched from the test server to show that it serves the page's content.
		assertTrue(get(url).contains("华德汽车4S店"));
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Waits for the downloaded file and the install intent; returns the progress notification's text. */
	private String awaitDownload(Notification n) throws Exception {
		Intent install = nextStarted("the install intent");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(downloaded()), install.getData());
		assertEquals(4096, downloaded().length());
		// Notification 9999 is removed when the download ends, so after this wait the contentView
		// read below is the final one.
		waitUntil("the notification's end", () -> shadowOf(notifications()).getNotification(9999) == null);
		// The RemoteViews are inflated into a throwaway FrameLayout so the text they display can
		// be read.
		View v = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.textView1)).getText().toString();
	}

	@Test
	public void moreUpdateDownloadsAndInstalls() throws Exception {
		// updateflag in the updateversion reply makes the category 15 link start UpdateActivity,
		// with the reply's fields as extras.
		server.updateversion().put("updateflag", true);
		main = launch();
		MoreActity more = start(shadowOf(shadowOf(tabs()).getSpecByTag("MORE")).getContentAsIntent());
		clickMoreLinks(more, "15");
		assertTrue(ShadowToast.showedToast(app.getString(R.string.updating)));
		Intent i = nextStarted("UpdateActivity");
		assertEquals("UpdateActivity apkurl=\"<server>/files/update.apk\" content=\"1. 新增在线咨询\n2. 修复已知问题\" "
				+ "packagename=\"com.weldelio\" title=\"发现新版本\"\n", describe(i));

		// Android binds the service that the screen asks for.
		DHotelService service = Robolectric.buildService(DHotelService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DHotelService.class),
				new ComponentName(app, DHotelService.class), service.onBind(null));
		UpdateActivity update = start(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发现新版本", ((TextView) update.findViewById(R.id.update_alert_title)).getText().toString());
		// The newline in content is shown as a space in the dialog.
		assertEquals("1. 新增在线咨询 2. 修复已知问题", ((TextView) update.findViewById(R.id.update_alert_content)).getText().toString());
		update.findViewById(R.id.update_alert_dialog_btn_ok).performClick();
		// Tapping OK posts notification 9999 at once and goes to the home screen while the
		// download runs.
		Notification n = shadowOf(notifications()).getNotification(9999);
		assertNotNull(n);
		assertTrue(nextStarted("home").hasCategory(Intent.CATEGORY_HOME));
		assertEquals("100%", awaitDownload(n));
		assertTrue(update.isFinishing());
	}

	@Test
	public void updateOkBeforeTheServiceIsBoundLeavesNoNotification() throws Exception {
		// With the service unbindable the screen has no connection when OK is tapped, so it toasts
		// update_no and posts no notification.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, DHotelService.class));
		UpdateActivity update = start(UpdateActivity.class, new Intent().putExtra("apkurl", server.baseUrl() + "files/update.apk"));
		update.findViewById(R.id.update_alert_dialog_btn_ok).performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.update_no)));
		assertNull(shadowOf(notifications()).getNotification(9999));
	}

	@Test
	public void moreUpdateWithoutUpdateOrOnFailureToasts() throws Exception {
		main = launch();
		MoreActity more = start(shadowOf(shadowOf(tabs()).getSpecByTag("MORE")).getContentAsIntent());
		SharedPreferences prefs = app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0);
		// Stored after launch and before the check, so only the check's reply could overwrite it.
		prefs.edit().putString("server", "https://api.hotel-app.example/").commit();
		clickMoreLinks(more, "15");
		final String none = app.getString(R.string.app_name) + app.getString(R.string.no_update);
		waitUntil("no_update", () -> none.equals(ShadowToast.getTextOfLatestToast()));
		// The reply's plain-http server does not replace the https one.
		assertEquals("https://api.hotel-app.example/", prefs.getString("server", ""));
		// A failing updateversion request gives the update_fail toast and starts nothing.
		server.setFailing("updateversion", true);
		clickMoreLinks(more, "15");
		final String fail = app.getString(R.string.app_name) + app.getString(R.string.update_fail);
		waitUntil("update_fail", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void splashUpdateDialogDownloadsAndInstalls() throws Exception {
		server.init().put("updateflag", true);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) d.findViewById(R.id.update_alert_title)).getText().toString());
		// Without forceupdate the splash dialog shows cancel; OK starts the same download and
		// notification, and the splash finishes.
		assertEquals(View.VISIBLE, d.findViewById(R.id.update_alert_dialog_btn_cancel).getVisibility());
		d.findViewById(R.id.update_alert_dialog_btn_ok).performClick();
		Notification n = shadowOf(notifications()).getNotification(9999);
		assertNotNull(n);
		assertEquals("100%", awaitDownload(n));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void splashUpdateWithoutStorageLeavesNoNotification() throws Exception {
		// Unmounted external storage leaves nowhere to save update.apk, so OK posts no download
		// notification.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		server.init().put("updateflag", true);
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_alert_dialog_btn_ok).performClick();
		assertNull(shadowOf(notifications()).getNotification(9999));
	}
}
