/*
 * Drives the start-up screen LogoActivity under Robolectric against the test server, checking that
 * every way out of the splash lands on MainActivity. The ways covered are a normal launch, a
 * failed or thinned-out init reply, the intro pages left by swipe or by button, and a cancelled
 * update dialog. The forced-update and no-network cases check instead that the splash stays put or
 * offers the wireless settings. Each test changes the server's init reply before it builds an
 * activity, so that order decides which reply the activity sees.
 */
package com.weldelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.weldelio.activity.LogoActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.activity.SalesPromotionActivity;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.view.PageControlView;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, init, intro pages, update dialog, main screen. */
public class LaunchTest extends AppTestBase {

	@Test
	public void launchReachesMainWithTabsAndHomeScreen() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0);
		// Committed before launch, because the final check only shows something if the value was
		// already stored when init ran.
		prefs.edit().putString("server", "https://api.hotel-app.example/").commit();
		MainActivity main = launch();
		// The expected string lists the five tab labels in tab order, each followed by a
		// separator, the last one included.
		assertEquals("菜单 | 首页 | 业务 | 企业 | 更多 | ", tabLabels(main));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("HOME", tabs.getCurrentTabTag());
		assertTrue(currentTabScreen(main) instanceof SalesPromotionActivity);
		// tenantid and hotel_phone are read through the class, so they are static and keep the
		// init reply's values after the splash has gone.
		assertEquals("1001", LogoActivity.tenantid);
		assertEquals("010-88886666", LogoActivity.hotel_phone);
		// init's plain-http server does not replace the https one.
		assertEquals("https://api.hotel-app.example/", prefs.getString("server", ""));
	}

	@Test
	public void initFailureStillLeavesSplashForMain() throws Exception {
		// Binding port 0 and closing the socket at once gives a local port with nothing listening,
		// so init's request cannot connect.
		try (ServerSocket s = new ServerSocket(0)) {
			// BASE_URL is a static field, so every request the client makes later in this test
			// goes to the dead port.
			DHotelRestClient.BASE_URL = "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted("main").getComponent().getClassName());
	}

	@Test
	public void initWithoutPhonesOrTenantStillLeavesSplashForMain() throws Exception {
		// An empty servicephone array leaves hotel_phone as the empty string, while tenantid is
		// still taken from the reply.
		server.init().put("servicephone", new JSONArray());
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted("main").getComponent().getClassName());
		assertEquals("1001", LogoActivity.tenantid);
		assertEquals("", LogoActivity.hotel_phone);
		// The same reply object is changed in place, and a second splash is built so that it sees
		// the reply without tenantid.
		server.init().remove("tenantid");
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted("main").getComponent().getClassName());
	}

	/**
	 * Puts two intro pages into the init reply, builds the splash and waits until the flipper
	 * holds both pages and is on screen. The page dots and the visible button must match before
	 * the splash is returned.
	 */
	private LogoActivity splashWithPages() throws Exception {
		JSONArray pages = new JSONArray();
		for (int i = 1; i <= 2; i++) {
			pages.put(new JSONObject().put("title", "欢迎" + i).put("desc", "介绍" + i)
					.put("showpic", "images/p" + i + ".png"));
		}
		server.init().put("showpic", pages);
		final LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		final ViewFlipper flipper = (ViewFlipper) logo.findViewById(R.id.logo_viewflipper);
		// The pages appear only after the init reply has been handled, so this polls instead of
		// checking at once.
		waitUntil("the intro pages", () -> flipper.getChildCount() == 2 && flipper.isShown());
		PageControlView dots = (PageControlView) logo.findViewById(R.id.pageControl);
		assertEquals(2, dots.getChildCount());
		assertEquals(View.VISIBLE, logo.findViewById(R.id.button1).getVisibility());
		return logo;
	}

	/**
	 * Calls onFling directly with a move from x=300 to x=100 and an x velocity of -1000, which is
	 * a leftward swipe.
	 */
	private static void swipeLeft(LogoActivity logo) {
		logo.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
	}

	@Test
	public void swipingPastTheLastIntroPageOpensMain() throws Exception {
		LogoActivity logo = splashWithPages();
		ViewFlipper flipper = (ViewFlipper) logo.findViewById(R.id.logo_viewflipper);
		// The first swipe only moves from page 0 to page 1 and starts nothing.
		swipeLeft(logo);
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
		// A swipe on the last page is what opens MainActivity and finishes the splash.
		swipeLeft(logo);
		assertEquals(MainActivity.class.getName(), nextStarted("main").getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void introButtonOpensMain() throws Exception {
		LogoActivity logo = splashWithPages();
		logo.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted("main").getComponent().getClassName());
	}

	@Test
	public void forcedUpdateShowsDialogWithoutCancel() throws Exception {
		// forceupdate hides the dialog's cancel button, and no activity has been started while it
		// shows.
		server.init().put("updateflag", true).put("forceupdate", true).put("title", "新版本")
				.put("memo", "修复问题");
		Robolectric.buildActivity(LogoActivity.class).setup();
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(View.GONE, d.findViewById(R.id.update_alert_dialog_btn_cancel).getVisibility());
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}

	@Test
	public void updateDialogKeepsTheSplashThenCancelAndEnterOpenMain() throws Exception {
		// updateflag without forceupdate gives a dialog that has a cancel button, and the splash
		// neither finishes nor starts anything while it shows.
		server.init().put("updateflag", true);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(!logo.isFinishing() && shadowOf(app).getNextStartedActivity() == null);
		ShadowDialog.getLatestDialog().findViewById(R.id.update_alert_dialog_btn_cancel).performClick();
		// After cancel, the intro button is what moves on to MainActivity.
		logo.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted("main").getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the splash show its dialog during setup itself, so no wait
		// is needed before reading it.
		shadowOf(cm).setActiveNetworkInfo(null);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// exitOk02 opens the wireless settings with startActivityForResult, so the intent is read
		// from the activity's shadow and not from the application's.
		d.findViewById(R.id.exitOk02).performClick();
		Intent settings = shadowOf(logo).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		// A fresh splash is built to test the other button, exitDlauncher, which finishes the
		// activity.
		logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.exitDlauncher).performClick();
		assertTrue(logo.isFinishing());
	}
}
