/*
 * Robolectric tests that drive the shop list, shop map, company page, hotline page, SECall dialog
 * and home grid against the in-process backend reached through `server`. Most tests reach a screen
 * through menuCell, which opens the MENU tab, finds the grid cell for a category and showtype, and
 * returns the intent that the tap starts. The list tests then read rows through rows and type
 * keywords through search. The backend computes each reply when the request arrives, so a test
 * must change `server.data()`, `server.init()` or `setFailing` before it starts the screen that
 * asks.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.weldelio.activity.BusinessActivity;
import com.weldelio.activity.CallHotlineActivity;
import com.weldelio.activity.CategoryActivity;
import com.weldelio.activity.HomeActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.activity.MessageActivity;
import com.weldelio.activity.MyMapActivity;
import com.weldelio.activity.MyfavActivity;
import com.weldelio.activity.SECallActivity;
import com.weldelio.activity.ShopActivity;
import com.weldelio.model.Data;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shops, the shop map, calls (hotline page, SECall, Utils) and the home grid. */
public class ShopTest extends AppTestBase {


	/**
	 * Builds one shop entry with the keys the shop list returns; getshoplist matches the keyword
	 * against "address" by substring. Coordinates stay strings, so the app parses them itself,
	 * which lets the map test feed "未知" and "".
	 */
	private static JSONObject shop(String name, String tel, String address, String lat, String lon) throws Exception {
		return new JSONObject().put("shopname", name).put("telephone", tel).put("address", address)
				.put("latitude", lat).put("longitude", lon);
	}

	/** Taps the MENU tab's cell of that category and showtype; returns the screen it starts. */
	private Intent menuCell(MainActivity main, int category, int showtype) throws Exception {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The MENU tab holds its content as an intent, so the menu activity is started from the
		// tab spec rather than taken from the tab host.
		Activity menu = start(shadowOf(shadowOf(tabs).getSpecByTag("MENU")).getContentAsIntent());
		final ViewGroup pages = (ViewGroup) menu.findViewById(R.id.menu_scrollLayout);
		waitUntil("the menu", () -> pages.getChildCount() > 0);
		// Each page of the scroll layout has a GridView of Data as its first child, and the first
		// cell matching both category and showtype is tapped. For example, category 12 opens the
		// shop list with showtype 1 and the map with showtype 2.
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView grid = (GridView) ((ViewGroup) pages.getChildAt(p)).getChildAt(0);
			for (int i = 0; i < grid.getCount(); i++) {
				Data d = (Data) grid.getItemAtPosition(i);
				if (d.getCategory() == category && d.getShowtype() == showtype) {
					// performItemClick takes a null view, so the click listener must not use the
					// view argument.
					grid.performItemClick(null, i, i);
					return nextStarted("the screen of menu category " + category);
				}
			}
		}
		// fail throws, so the return below is never reached; the compiler still needs it.
		fail("no menu cell " + category);
		return null;
	}

	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		// The adapter count includes footers, so subtracting them leaves only data rows. With 11
		// entries and the "more" footer, the count is 11 and ten rows are read. Header views are
		// not subtracted.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			// Each row is built fresh with getView and flattened by texts into the "a | b | c | "
			// form the assertions compare.
			out.add(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return out;
	}

	/** Types the keyword into the search field (focused, as the layout asks) and taps search. */
	private static void search(ShopActivity list, String keyword) {
		EditText field = (EditText) list.findViewById(R.id.search_text);
		// Robolectric's getCurrentFocus answers only what the shadow was told.
		shadowOf(list).setCurrentFocus(field);
		field.setText(keyword);
		list.findViewById(R.id.do_search).performClick();
	}

	private static void assertStarted(String action, String uri, Intent i) {
		assertEquals(action, i.getAction());
		// Uri.decode lets a Chinese address inside a geo query compare as readable text.
		assertEquals(uri, Uri.decode(i.getData().toString()));
	}

	/**
	 * The head office's geo URI. The company page appends "(address)" to it, while the home grid's
	 * map cell starts it bare.
	 */
	private static final String HQ_MAP = "geo:39.9087,116.4551?q=39.9087,116.4551";

	@Test
	public void shopListPagesTenAtATime() throws Exception {
		JSONArray shops = new JSONArray();
		// Twelve shops give a first page of 10 and a second of 2. Shop 12's phone is "022-2333000"
		// + 12, which gives "022-233300012".
		for (int i = 1; i <= 12; i++) {
			shops.put(shop("华德汽车第" + i + "店", "022-2333000" + i, "天津市河西区友谊路" + i + "号", "39.1", "117.2"));
		}
		server.data().put("shops", shops);
		ShopActivity list = start(menuCell(launch(), 12, 1));
		final ListView lv = (ListView) list.findViewById(R.id.search_result);
		waitUntil("the first page", () -> rows(lv).size() == 10);
		assertEquals("华德汽车第1店 | 022-23330001 | 天津市河西区友谊路1号 | ", rows(lv).get(0));
		assertEquals(View.GONE, list.findViewById(R.id.theme_loading_layout).getVisibility());
		final View more = list.findViewById(R.id.more1);
		// The next page fails, so the more row comes back and the list stays.
		server.setFailing("getshoplist", true);
		list.findViewById(R.id.msg).performClick();
		// The more row hides as soon as the tap sends the request, before any reply arrives.
		assertEquals(View.GONE, more.getVisibility());
		waitUntil("the more row back", () -> more.getVisibility() == View.VISIBLE);
		assertEquals(10, rows(lv).size());
		server.setFailing("getshoplist", false);
		list.findViewById(R.id.msg).performClick();
		waitUntil("the second page", () -> rows(lv).size() == 12);
		assertEquals("华德汽车第12店 | 022-233300012 | 天津市河西区友谊路12号 | ", rows(lv).get(11));
		// With all 12 of the total count loaded, the footer is removed instead of hidden.
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void shopSearchByAddressThenCallAndMapARow() throws Exception {
		ShopActivity list = start(menuCell(launch(), 12, 1));
		assertEquals("其他分店", ((TextView) list.findViewById(R.id.title_name)).getText().toString());
		final ListView lv = (ListView) list.findViewById(R.id.search_result);
		// The default data has three shops, fewer than one page of 10, so no footer is added.
		waitUntil("the shops", () -> rows(lv).size() == 3);
		assertEquals(0, lv.getFooterViewsCount());
		search(list, "海淀");
		waitUntil("the match", () -> rows(lv).size() == 1);
		assertEquals("华德汽车海淀店 | 010-62226666 | 北京市海淀区中关村大街27号 | ", rows(lv).get(0));
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.f_tel).performClick();
		// The dial URI drops the dash: "010-62226666" becomes "tel:01062226666". The map intent
		// puts the row's address in parentheses after the coordinates.
		assertStarted(Intent.ACTION_DIAL, "tel:01062226666", nextStarted("the dialer"));
		row.findViewById(R.id.f_add).performClick();
		assertStarted(Intent.ACTION_VIEW, "geo:39.9834,116.3162?q=39.9834,116.3162(北京市海淀区中关村大街27号)",
				nextStarted("the map"));
	}

	@Test
	public void shopSearchEmptyKeywordNoMatchAndFailure() throws Exception {
		ShopActivity list = start(menuCell(launch(), 12, 1));
		final ListView lv = (ListView) list.findViewById(R.id.search_result);
		waitUntil("the shops", () -> rows(lv).size() == 3);
		// A keyword of one space counts as empty, so a toast shows and the list keeps its three
		// rows.
		search(list, " ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(lv).size());
		search(list, "广州");
		final View loading = list.findViewById(R.id.theme_loading_layout);
		waitUntil("no match", () -> loading.getVisibility() == View.GONE);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());

		server.setFailing("getshoplist", true);
		// A fresh screen started from a plain intent, which makes its first load hit the failing
		// endpoint.
		list = start(ShopActivity.class, new Intent());
		final TextView empty = (TextView) list.findViewById(R.id.empty_view);
		waitUntil("the error", () -> empty.getText().toString().equals("分店数据加载失败"));
		assertEquals(View.GONE, list.findViewById(R.id.theme_loading_layout).getVisibility());
	}

	@Test
	public void eachNewSearchPagesAfresh() throws Exception {
		// One shop in 海淀 and eleven in 天津, so each search below gets a different result size and
		// footer state.
		JSONArray shops = new JSONArray().put(shop("华德汽车海淀店", "010-1", "北京市海淀区", "39.9", "116.3"));
		for (int i = 1; i <= 11; i++) {
			shops.put(shop("华德汽车第" + i + "店", "022-1", "天津市河西区友谊路" + i + "号", "39.1", "117.2"));
		}
		server.data().put("shops", shops);
		ShopActivity list = start(ShopActivity.class, new Intent());
		final ListView lv = (ListView) list.findViewById(R.id.search_result);
		waitUntil("the first page", () -> rows(lv).size() == 10);
		// Gives the list a real size and laid-out rows, so the scroll below actually moves it.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 300);
		search(list, "海淀");
		// The user scrolls the shown rows while the search loads.
		lv.scrollListBy(300);
		// The scroll during loading must leave neither extra rows nor a footer; the wait needs
		// exactly one row and no footer.
		waitUntil("the match", () -> rows(lv).size() == 1 && lv.getFooterViewsCount() == 0);
		search(list, "天津");
		// Eleven 天津 matches fill a page of 10 and add the footer, so paging starts from page one
		// for the new keyword.
		waitUntil("the first page", () -> rows(lv).size() == 10 && lv.getFooterViewsCount() == 1);
		list.findViewById(R.id.msg).performClick();
		waitUntil("the second page", () -> rows(lv).size() == 11);
		// A search without a match, then the empty keyword reloads all shops and pages through them.
		search(list, "广州");
		final View loading = list.findViewById(R.id.theme_loading_layout);
		waitUntil("no match", () -> lv.getAdapter().getCount() == 0 && loading.getVisibility() == View.GONE);
		search(list, "");
		waitUntil("all shops", () -> rows(lv).size() == 10);
		list.findViewById(R.id.msg).performClick();
		// All 12 shops come back 10 then 12, so the empty keyword restarts paging instead of
		// continuing the 天津 page count.
		waitUntil("the rest", () -> rows(lv).size() == 12);
	}

	/** The titles the map draws, and its item overlays by size. */
	private static List<String> drawnTitles(MapView map) {
		final List<String> drawn = new ArrayList<String>();
		// Draws the map on a 480x800 bitmap through a canvas whose drawText records the string
		// instead of painting it. The result is every text the overlays draw, in draw order; other
		// drawing still goes to the bitmap.
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		return drawn;
	}

	private static int markers(MapView map) {
		int n = 0;
		for (Overlay o : map.getOverlays()) {
			// Every overlay is cast to ItemizedOverlay, so any other overlay type would throw
			// ClassCastException here.
			n += ((ItemizedOverlay<?>) o).size();
		}
		return n;
	}

	@Test
	public void mapShowsShopsAndHeadOffice() throws Exception {
		Intent i = menuCell(launch(), 12, 2);
		MyMapActivity mapScreen = start(i);
		assertEquals("门店地图", ((TextView) mapScreen.findViewById(R.id.title_name)).getText().toString());
		final MapView map = (MapView) mapScreen.findViewById(R.id.mapview);
		// Two overlays are expected: one for the shops and one for the head office. The redraw
		// test shows that when the company detail fails, only the shops' overlay appears.
		waitUntil("both overlays", () -> map.getOverlays().size() == 2);
		assertEquals(5, map.getZoomLevel());
		// Four markers are the three default shops plus the head office, whose title is 华德汽车4S店.
		assertEquals(4, markers(map));
		List<String> titles = drawnTitles(map);
		assertEquals(4, titles.size());
		assertTrue(titles.containsAll(Arrays.asList("华德汽车朝阳店", "华德汽车海淀店", "华德汽车浦东店", "华德汽车4S店")));
	}

	@Test
	public void mapRedrawsWhenTheShopsArrive() throws Exception {
		server.setFailing("getcorpInfodetail", true);
		Intent i = menuCell(launch(), 12, 2);
		final MapView map;
		// The backend builds every JSON reply while holding its own lock, so holding `server` here
		// keeps the replies waiting. The flag is therefore cleared after the screen's first
		// layout, and wasInvalidated below can only come from the shops arriving.
		synchronized (server) {
			// The replies wait until the screen is up.
			map = (MapView) start(i).findViewById(R.id.mapview);
			shadowOf(map).clearWasInvalidated();
		}
		waitUntil("the shops' overlay", () -> map.getOverlays().size() == 1);
		assertTrue(shadowOf(map).wasInvalidated());
	}

	@Test
	public void mapSkipsAShopWithBadCoordinates() throws Exception {
		JSONArray shops = new JSONArray().put(shop("华德汽车朝阳店", "010-88886666", "北京市朝阳区建国路88号", "39.9087", "116.4551"))
				.put(shop("华德汽车新店", "010-1", "北京", "未知", ""));
		server.data().put("shops", shops);
		MyMapActivity mapScreen = start(menuCell(launch(), 12, 2));
		final MapView map = (MapView) mapScreen.findViewById(R.id.mapview);
		waitUntil("both overlays", () -> map.getOverlays().size() == 2);
		assertEquals("数据有错误.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, markers(map));
		assertFalse(drawnTitles(map).contains("华德汽车新店"));
	}

	@Test
	public void companyPageCallsMapsAndOpensTheOtherShops() throws Exception {
		// Category 5, showtype 0 opens the company page. The wait needs both the other-shops row
		// and the phone text, because they may arrive in separate replies.
		BusinessActivity company = start(menuCell(launch(), 5, 0));
		final View other = company.findViewById(R.id.rl_other_qiye);
		waitUntil("the company and its shops", () -> other.getVisibility() == View.VISIBLE
				&& ((TextView) company.findViewById(R.id.y_tel)).getText().length() > 0);
		company.findViewById(R.id.y_tel).performClick();
		assertStarted(Intent.ACTION_DIAL, "tel:01088886666", nextStarted("the dialer"));
		company.findViewById(R.id.y_add).performClick();
		assertStarted(Intent.ACTION_VIEW, HQ_MAP + "(北京市朝阳区建国路88号)", nextStarted("the map"));
		other.performClick();
		assertEquals(ShopActivity.class.getName(), nextStarted("the shops").getComponent().getClassName());
	}

	@Test
	public void hotlinePageDialsThroughTheCallBridge() throws Exception {
		CallHotlineActivity hotline = start(menuCell(launch(), 1, 0));
		assertEquals("服务热线", ((TextView) hotline.findViewById(R.id.title_name)).getText().toString());
		WebView web = (WebView) hotline.findViewById(R.id.wv_callhotline);
		String url = shadowOf(web).getLastLoadedUrl();
		// The hotline page is loaded from the backend with the tenant id and system type in the
		// query.
		assertEquals(server.baseUrl() + "app/getcalllists.do?tenantid=1001&systype=android", url);
		String page;
		// Fetches the same URL directly. The "\A" delimiter makes Scanner return the whole stream
		// as one token, so the page text can be checked.
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			page = s.useDelimiter("\\A").next();
		}
		assertTrue(page, page.contains("javascript:window.call.oneCall('010-88887777')\">售后服务 010-88887777"));
		// The object the activity registered under "call" is taken and invoked by reflection, as
		// the page's javascript link would. setAccessible covers a bridge class that is not
		// public.
		Object bridge = shadowOf(web).getJavascriptInterface("call");
		Method oneCall = bridge.getClass().getMethod("oneCall", String.class);
		oneCall.setAccessible(true);
		oneCall.invoke(bridge, "010-88887777");
		assertStarted(Intent.ACTION_DIAL, "tel:01088887777", nextStarted("the dialer"));
	}

	private static Dialog callDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns only a dialog that is showing, so a dismissed one from an earlier step cannot
		// pass for a new one.
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void seCallDialsTheServicePhoneAndAsksAgainOnReturn() throws Exception {
		// The main screen is launched first, and SECallActivity is then built directly with its
		// own controller so it can be paused and resumed.
		launch();
		ActivityController<SECallActivity> c = Robolectric.buildActivity(SECallActivity.class,
				new Intent(app, SECallActivity.class)).setup();
		Dialog d = callDialog();
		// The number is shown without the dash, as in the dial URI.
		assertEquals("是否拨打以下号码？\n01088886666", ((TextView) d.findViewById(R.id.text)).getText().toString());
		d.findViewById(R.id.button_yes).performClick();
		assertFalse(d.isShowing());
		assertStarted(Intent.ACTION_DIAL, "tel:01088886666", nextStarted("the dialer"));
		// Pressing yes also sends a statevent with the id TEL01, which the backend records in
		// order.
		waitUntil("the TEL01 event", () -> server.statEvents().contains("TEL01"));
		c.pause().resume();
		// A pause and resume shows a new dialog instance, so the question is asked again after
		// returning from the dialer.
		assertTrue(callDialog() != d);
	}

	@Test
	public void seCallCancelGoesToTheHomeTabAndNoNumberSaysSo() throws Exception {
		// A servicephone list holding one empty object gives the app no number to dial.
		server.init().put("servicephone", new JSONArray().put(new JSONObject()));
		MainActivity main = launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		start(SECallActivity.class, new Intent());
		callDialog().findViewById(R.id.button_yes).performClick();
		assertEquals("没有可拨打的电话号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The tab is set to 0 so that the switch to tab 1 on "no" can be seen.
		tabs.setCurrentTab(0);
		start(SECallActivity.class, new Intent());
		callDialog().findViewById(R.id.button_no).performClick();
		assertEquals(1, tabs.getCurrentTab());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void homeGridShowsBadgesAndEachCellDoesItsJob() throws Exception {
		MainActivity main = launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Both flags are committed before HomeActivity is built, so its setup reads them and shows
		// the "新" badges on the promotions and messages cells.
		app.getSharedPreferences("DHotelService", 0).edit().putBoolean("pop", true).putBoolean("message", true).commit();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class)).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.app_grid);
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			cells.append(texts(cell));
		}
		assertEquals(9, grid.getCount());
		assertEquals(3, grid.getNumColumns());
		assertEquals("企业信息 | 产品展示 | 产品分类 | 地图导航 | 优惠活动 | 新 | 一键拨号 | 我的收藏 | 消息 | 新 | 短信推荐 | ", cells.toString());

		// Cells 0, 1 and 4 switch the main screen's tabs to 3, 2 and 1. The other cells start
		// activities, or the dial, map or SMS intents, which nextStarted takes in order.
		grid.performItemClick(null, 0, 0);
		assertEquals(3, tabs.getCurrentTab());
		grid.performItemClick(null, 1, 1);
		assertEquals(2, tabs.getCurrentTab());
		grid.performItemClick(null, 2, 2);
		assertEquals(CategoryActivity.class.getName(), nextStarted("categories").getComponent().getClassName());
		grid.performItemClick(null, 3, 3);
		assertStarted(Intent.ACTION_VIEW, HQ_MAP, nextStarted("the map"));
		grid.performItemClick(null, 4, 4);
		assertEquals(1, tabs.getCurrentTab());
		grid.performItemClick(null, 5, 5);
		assertStarted(Intent.ACTION_DIAL, "tel:01088886666", nextStarted("the dialer"));
		grid.performItemClick(null, 6, 6);
		assertEquals(MyfavActivity.class.getName(), nextStarted("favourites").getComponent().getClassName());
		grid.performItemClick(null, 7, 7);
		assertEquals(MessageActivity.class.getName(), nextStarted("messages").getComponent().getClassName());
		grid.performItemClick(null, 8, 8);
		Intent sms = nextStarted("the SMS app");
		assertStarted(Intent.ACTION_SENDTO, "smsto:", sms);
		assertEquals("推荐一个好用的手机客户端给你，快来下载吧！", sms.getStringExtra("sms_body"));

		// After the promotions and messages cells have been opened, the resume redraws both badges
		// as invisible.
		c.pause().resume();
		View pop = grid.getAdapter().getView(4, null, grid).findViewById(R.id.number);
		View msg = grid.getAdapter().getView(7, null, grid).findViewById(R.id.number);
		assertEquals(View.INVISIBLE, pop.getVisibility());
		assertEquals(View.INVISIBLE, msg.getVisibility());
	}
}
