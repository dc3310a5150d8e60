/*
 * Shared Robolectric fixture for the app's UI tests. Before each test it starts a fresh
 * BackendServer, points the saved server preference and DHotelRestClient's static URLs at it, and
 * resets LogoActivity's static flags; after each test it stops the server. Replies arrive on other
 * threads, so the helpers poll with waitUntil, which idles the main looper between checks. The
 * other helpers start the activities and services the app asked for, launch the app through its
 * splash screen, and flatten view trees into text for assertions.
 */
package com.weldelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.weldelio.activity.LogoActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.net.DHotelRestClient;
import com.weldelio.stub.BackendServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric against the backend replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;
	protected Application app;

	@Before
	public void startServer() {
		server = BackendServer.start();
		app = RuntimeEnvironment.getApplication();
		// This is the app's own server setting, as init's reply would leave it.
		app.getSharedPreferences(DHotelApplication.PREFS_NAME, 0).edit()
				.putString("server", server.baseUrl()).commit();
		// These client fields are static, so they are set again from every new server's address;
		// otherwise requests would go wherever an earlier test left them.
		DHotelRestClient.BASE_URL = server.baseUrl();
		DHotelRestClient.STAT_URL = server.baseUrl();
		// Static fields outlive a single test in one JVM, so every test resets them before it
		// runs.
		LogoActivity.tenantid = "";
		LogoActivity.updateflag = false;
		LogoActivity.forceupdate = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until cond holds (replies arrive on other threads). */
	protected void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		// 20 s deadline. The condition is checked right after each idle, so work the idle itself
		// runs can satisfy it.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// The short sleep gives background threads time to deliver their replies.
			Thread.sleep(10);
		}
	}

	/** Creates the services the app asked to start, as Android would. */
	protected void startStartedServices() throws Exception {
		Intent i;
		// Drains the queue of started-service intents. Each service is created and given one start
		// command, and services started along the way are picked up by the same loop.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(cls.asSubclass(android.app.Service.class), i).create()
					.startCommand(0, 1);
		}
	}

	/** The next activity the app started, waiting for it. */
	protected Intent nextStarted(String what) throws Exception {
		final Intent[] found = new Intent[1];
		// A lambda cannot assign a local, so the polled intent is stored in the array. Each poll
		// also removes that intent from the shadow's queue.
		waitUntil(what, () -> (found[0] = shadowOf(app).getNextStartedActivity()) != null);
		return found[0];
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and becoming visible, so its
		// views are laid out before the test touches them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		intent.setClass(app, cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** From the launcher through the splash to the main screen. */
	protected MainActivity launch() throws Exception {
		// The splash screen starts the main screen on its own, so the test waits for that intent
		// rather than building MainActivity directly.
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent main = nextStarted("the main screen");
		return (MainActivity) start(main);
	}

	/** The screen the main screen's current tab shows. */
	protected Activity currentTabScreen(MainActivity main) throws Exception {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// A tab's content is an intent, so the tab's screen is started here as a separate
		// activity.
		return start(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
	}

	/** The five tabs' indicator labels. */
	protected static String tabLabels(MainActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		StringBuilder sb = new StringBuilder();
		// The tags are read in this fixed order, so the result can be compared with one string.
		for (String tag : new String[] {"MENU", "HOME", "SHOPCART", "ORDER", "MORE"}) {
			sb.append(texts(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView()));
		}
		return sb.toString();
	}

	/** The texts of the visible TextViews under v, in order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Anything not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Every non-empty text is followed by " | ", so a row holding one text reads like
			// "title | ".
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
