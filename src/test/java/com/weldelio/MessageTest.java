/*
 * Robolectric tests drive the app's message paths from start to finish. They cover a started
 * service whose timer polls the server and posts a notification, and broadcasts shaped like the
 * push library's that lead to an alert, a notification or a stored message. They also cover an
 * update check run from the receiver, and the message list reached from the menu grid or the more
 * page's script bridge. Each test points the static message store at its own database before it
 * runs. Afterwards it restores the default time zone and cancels any service timer still running.
 * The helpers idle the main looper after sending, so receivers and posted work have run before
 * anything is asserted.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelio.activity.AlertActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.activity.MessageActivity;
import com.weldelio.activity.MessageDetailActivity;
import com.weldelio.activity.UpdateActivity;
import com.weldelio.db.MarketDBHelper;
import com.weldelio.db.MessageInfoService;
import com.weldelio.model.Data;
import com.weldelio.receiver.MessageReceiver;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Messages: the polling service, the push receiver, notifications and the message screens. */
public class MessageTest extends AppTestBase {
	/**
	 * Action of the push broadcast. The intent also sets the app's own package, so only this app's
	 * receiver matching the action gets it.
	 */
	private static final String PUSH = "org.android.dyd.msg.MessageReceiver";
	/**
	 * JUnit builds a new instance for every test, so this holds the zone in force when that test
	 * began, before the polling test shifts it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private DHotelService service;

	@Before
	public void freshMessageStore() {
		// The message table's helper and connection are static, so this test's database is opened.
		MarketDBHelper.dBopenHelper = new MarketDBHelper(app);
		// Clearing the cached connection as well as swapping the helper keeps a connection opened
		// against an earlier test's database from being reused here.
		MessageInfoService.db_msg = null;
	}

	@After
	public void restoreZone() throws Exception {
		// The polling test moves the default zone so the clock reads 09:00. Without this restore,
		// later tests would format and compare times in that shifted zone.
		TimeZone.setDefault(zone);
		if (service != null) {
			// A test that fails before destroying the service leaves its timer, stopped here.
			java.lang.reflect.Field f = DHotelService.class.getDeclaredField("messageTimer");
			f.setAccessible(true);
			((java.util.Timer) f.get(service)).cancel();
		}
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0);
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The shadow keeps every notification posted through the manager in posting order, which
		// is why tests tap index 0.
		return shadowOf(nm).getAllNotifications();
	}

	/** Taps a notification: its content intent opens MessageDetailActivity. */
	private String tapShows(Notification n) throws Exception {
		// Sending the content PendingIntent starts its activity in the shadow application, where
		// nextStarted picks it up.
		n.contentIntent.send();
		Intent detail = nextStarted("the message detail");
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The returned text joins title and content with " / ", and callers compare it after
		// trim().
		return shownTitleAndContent(start(detail));
	}

	private static String shownTitleAndContent(Activity detail) {
		// For a title T and content C the result is "T / C".
		return ((TextView) detail.findViewById(R.id.tv_title)).getText() + " / "
				+ ((TextView) detail.findViewById(R.id.tv_content_message_detail)).getText();
	}

	/** The broadcast the push library sends for one message. */
	private void push(String packagename, String tenantid, int infotype, int showlocation, int msgid,
			String title, String html) {
		// Every extra the receiver reads is set. The info id is the message id as a string, and
		// the create time is fixed, so stored rows do not depend on the clock.
		Intent i = new Intent(PUSH).setPackage(app.getPackageName())
				.putExtra("NOTIFICATION_PACKAGENAME", packagename).putExtra("NOTIFICATION_TENANTID", tenantid)
				.putExtra("NOTIFICATION_INFOTYPE", infotype).putExtra("NOTIFICATION_SHOWLOCATION", showlocation)
				.putExtra("NOTIFICATION_MESSAGEID", msgid).putExtra("NOTIFICATION_INFOID", "" + msgid)
				.putExtra("NOTIFICATION_TITLE", title).putExtra("NOTIFICATION_MESSAGE", html)
				.putExtra("NOTIFICATION_CREATETIME", "2025-01-15 09:00:00");
		app.sendBroadcast(i);
		// Broadcasts are delivered on the main looper, so idling it runs the receiver and anything
		// it posts before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceStartedAtLaunchPollsAtNineAndNotifies() throws Exception {
		// The reply holds the messages newer than the saved requesttime, which is only the June one.
		prefs().edit().putString("msgrequesttime",
				"" + new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-15").getTime()).commit();
		// The timer checks the real clock's HH:mm, so the zone is one in which it is just 09:00 now.
		long ofDay = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (9 * 3600000L + 500L - ofDay), "nine"));
		// The service that the app started at launch is created as Android would, and its timer checks at once.
		Intent i = shadowOf(app).getNextStartedService();
		while (!DHotelService.class.getName().equals(i.getComponent().getClassName()))
			i = shadowOf(app).getNextStartedService();
		// Threads alive before the service exists. The timer thread it spawns is told apart from
		// these later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// create then startCommand follows the order the system uses, and get returns the live
		// service the later calls act on.
		service = Robolectric.buildService(DHotelService.class, i).create().startCommand(0, 1).get();

		waitUntil("the poll's notification", () -> notifications().size() == 1);
		// After a successful poll the saved requesttime is replaced by the current time, so it
		// falls within the last minute.
		assertTrue(Long.parseLong(prefs().getString("msgrequesttime", "0")) > System.currentTimeMillis() - 60000);
		assertTrue(prefs().getBoolean("message", false));
		assertEquals(1, MessageInfoService.queryAllMsg().size());
		assertEquals("夏季免费空调检测 / 六月起到店享受免费空调检测。", tapShows(notifications().get(0)).trim());

		// The timer's next check within 09:00 sends the saved requesttime. Nothing is newer, so nothing is shown.
		assertTrue(service.doTime());
		// getMsg polls straight away instead of waiting for the timer's next tick.
		service.getMsg();
		// The reply is detected by the stored requesttime changing, so the value from before the
		// poll is kept to compare against.
		String saved = prefs().getString("msgrequesttime", "");
		waitUntil("the second reply", () -> !saved.equals(prefs().getString("msgrequesttime", "")));
		// Still one notification: an empty reply posts nothing new.
		assertEquals(1, notifications().size());

		// Destroyed, the service polls no more: its timer's thread ends.
		Thread timer = null;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && !before.contains(t))
				timer = t;
		service.onDestroy();
		// Waits at most five seconds. A thread that is still alive afterwards means onDestroy did
		// not cancel the timer.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	private static View businessBadge(MainActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The number view inside the SHOPCART tab's indicator is the business badge.
		return shadowOf(shadowOf(tabs).getSpecByTag("SHOPCART")).getIndicatorAsView().findViewById(R.id.number);
	}

	@Test
	public void pushForThePackageOpensAlertAndSetsBusinessBadge() throws Exception {
		MainActivity main = launch();
		// With the app's own package, info type 2 and show location 1, the receiver opens
		// AlertActivity rather than posting a notification.
		push(app.getPackageName(), "", 2, 1, 0, "新业务上线", "<b>保养套餐</b>八折");
		Intent alert = nextStarted("the alert");
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		Activity a = start(alert);
		assertEquals("新业务上线", ((TextView) a.findViewById(R.id.alert_title)).getText().toString());
		// The HTML tags of the pushed message are stripped, leaving only its text.
		assertEquals("保养套餐八折", ((TextView) a.findViewById(R.id.alert_content)).getText().toString());
		a.findViewById(R.id.alert_dialog_btn_ok).performClick();
		assertTrue(a.isFinishing());
		assertTrue(notifications().isEmpty());
		// The business tab's badge shows on the next main screen.
		assertEquals(View.GONE, businessBadge(main).getVisibility());
		View badge = businessBadge(start(MainActivity.class, new Intent()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", ((TextView) badge).getText().toString());
	}

	@Test
	public void receiverUpdateCheckOpensUpdateScreenAndKeepsHttpsServer() throws Exception {
		// The reply marks an update as available.
		server.updateversion().put("updateflag", true);
		prefs().edit().putString("server", "https://api.hotel-app.example/").commit();
		new MessageReceiver().AppUpdate(false);
		Intent i = nextStarted("the update screen");
		assertEquals(UpdateActivity.class.getName(), i.getComponent().getClassName());
		// The receiver was built directly, not from an activity, so starting a screen from it
		// needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The reply's plain-http server does not replace the https one.
		assertEquals("https://api.hotel-app.example/", prefs().getString("server", ""));
	}

	@Test
	public void pushForTheTenantNotifiesAndSendsStatEvent() throws Exception {
		launch();
		// A null package with tenant 1001 matches the app's tenant. Info type 3 with show location
		// 2 leads to a notification, the "pop" flag and a PT01 stat event.
		push(null, "1001", 3, 2, 0, "到店有礼", "<p>本周到店送礼品</p>");
		waitUntil("the statevent", () -> server.statEvents().contains("PT01"));
		assertTrue(prefs().getBoolean("pop", false));
		assertEquals(1, notifications().size());
		assertEquals("到店有礼 / 本周到店送礼品", tapShows(notifications().get(0)).trim());
	}

	@Test
	public void pushForAnotherTenantOrPackageIsIgnored() throws Exception {
		launch();
		// A foreign tenant with no package is ignored.
		push(null, "2002", 3, 1, 0, "别家", "x");
		// A foreign package with the right tenant is ignored too.
		push("com.other.app", "1001", 4, 2, 8, "别家", "x");
		// The sleep gives any background work time to run, so the negative assertions below are
		// not passing only because nothing has happened yet.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(notifications().isEmpty());
		assertTrue(server.statEvents().isEmpty());
		// Neither flag is set by the ignored pushes.
		assertFalse(prefs().getBoolean("pop", false) || prefs().getBoolean("message", false));
		assertTrue(MessageInfoService.queryAllMsg().isEmpty());
	}

	/** Launch, MENU tab, the menu cell of category 3. */
	private MessageActivity messagesFromMenu() throws Exception {
		MainActivity main = launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		final Activity menu = start(shadowOf(shadowOf(tabs).getSpecByTag("MENU")).getContentAsIntent());
		// A one-element array lets the lambda below store the grid it finds.
		final GridView[] grid = new GridView[1];
		// The menu fills its grid asynchronously, so the search repeats until a grid with items
		// exists.
		waitUntil("the menu cells", () -> (grid[0] = firstGrid(menu.getWindow().getDecorView())) != null);
		for (int p = 0; p < grid[0].getAdapter().getCount(); p++) {
			// Category 3 is the cell that opens MessageActivity.
			if (((Data) grid[0].getAdapter().getItem(p)).getCategory() == 3) {
				// performItemClick takes a null view here, and only the position reaches the
				// listener.
				grid[0].performItemClick(null, p, p);
				return (MessageActivity) start(nextStarted("the messages"));
			}
		}
		throw new AssertionError("no message cell");
	}

	private static GridView firstGrid(View v) {
		// Depth-first search for the first GridView whose adapter holds at least one item. Empty
		// grids are passed over.
		if (v instanceof GridView && ((GridView) v).getAdapter() != null && ((GridView) v).getAdapter().getCount() > 0)
			return (GridView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = firstGrid(((ViewGroup) v).getChildAt(i));
				if (g != null)
					return g;
			}
		return null;
	}

	/** A finger held on the view for a long press, then lifted. */
	private static void longPress(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre of the view in window coordinates. The events go to the root view, so normal
		// hit-testing routes them down to v.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper past the long-press timeout (plus 100 ms) runs the pending
		// long-press callback before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// The UP event reuses the DOWN time, so the framework treats both as one gesture.
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageScreenListsNewestFirstOpensAndDeletes() throws Exception {
		// Two pushed messages (infotype 4) are stored, the later one with the higher id.
		for (int id : new int[] {9, 10})
			push(app.getPackageName(), "", 4, 2, id, "消息" + id, "内容" + id);
		final MessageActivity screen = messagesFromMenu();
		final ListView list = (ListView) screen.findViewById(R.id.lv_message);
		waitUntil("the rows", () -> list.getChildCount() == 2);
		// Rows come newest first, meaning the higher id heads the list.
		assertEquals("消息10 | 内容10 | 消息9 | 内容9 | ", texts(list));
		list.getChildAt(0).performClick();
		assertEquals("消息10 / 内容10", shownTitleAndContent(start(nextStarted("the detail"))).trim());

		// A long press on the second row deletes it without opening the detail screen.
		longPress(list.getChildAt(1));
		assertNull(shadowOf(app).getNextStartedActivity());
		waitUntil("the row to leave", () -> list.getChildCount() == 1);
		assertEquals("消息10 | 内容10 | ", texts(list));
		longPress(list.getChildAt(0));
		// Once the last row is deleted, the empty text appears and the list is hidden.
		waitUntil("the empty text", () -> screen.findViewById(R.id.tv_error_message).isShown());
		assertFalse(list.isShown());
	}

	@Test
	public void noMessagesFromMoreShowsRetryTextThatReloads() throws Exception {
		MainActivity main = launch();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		Activity more = start(shadowOf(shadowOf(tabs).getSpecByTag("MORE")).getContentAsIntent());
		// The more page talks to native code through a JavaScript interface registered as "more".
		// The test calls it as the page's script would.
		Object bridge = shadowOf((WebView) more.findViewById(R.id.webview_details)).getJavascriptInterface("more");
		Method m = bridge.getClass().getMethod("getMores", String.class, String.class, String.class, String.class,
				String.class, String.class, String.class);
		// setAccessible lets the reflective call go through even when the bridge's class is not
		// public.
		m.setAccessible(true);
		// The second argument "3" selects the message screen, the same category the menu cell
		// uses.
		m.invoke(bridge, "0", "3", "消息中心", "0", "0", "0", "");
		shadowOf(Looper.getMainLooper()).idle();
		final MessageActivity screen = (MessageActivity) start(nextStarted("the messages"));
		final TextView error = (TextView) screen.findViewById(R.id.tv_error_message);
		waitUntil("the empty text", () -> error.isShown());
		// With no stored messages, the screen shows the load_fail text in place of the list.
		assertEquals(app.getString(R.string.load_fail), error.getText().toString());
		final ListView list = (ListView) screen.findViewById(R.id.lv_message);
		assertEquals(0, list.getChildCount());
		// A message arrives, and tapping the text reads the store again.
		push(app.getPackageName(), "", 4, 0, 3, "新消息", "内容");
		// Tapping the error text reads the store again, and this time it finds the message just
		// pushed.
		error.performClick();
		waitUntil("the row", () -> list.getChildCount() == 1);
		assertEquals("新消息 | 内容 | ", texts(list));
		assertFalse(error.isShown());
	}
}
