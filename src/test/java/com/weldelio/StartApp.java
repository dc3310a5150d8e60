/*
 * Runs the app's start-up once as a single test and prints what it reached. It sets the app's
 * server URL, starts the services the app started, launches the main screen, and prints the tab
 * labels and the texts of the current tab's screen.
 */
package com.weldelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.weldelio.activity.MainActivity;
import com.weldelio.activity.SalesPromotionActivity;
import com.weldelio.net.DHotelRestClient;

import org.junit.Test;

/**
 * The app's start, run by `mvn -B test -Dtest=StartApp`: the backend replacement on 127.0.0.1,
 * the launcher activity, the splash, then the main screen, printed.
 */
public class StartApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		// This value is set before any service runs, so the printout shows whether BASE_URL still
		// holds it once the started services have run.
		DHotelRestClient.BASE_URL = "https://api.hotel-app.example/";
		// Android creates the service that the app starts, and the service reads the server setting.
		startStartedServices();
		System.out.println("backend replacement: " + server.baseUrl() + ", app's server: "
				+ DHotelRestClient.BASE_URL);
		MainActivity main = launch();
		System.out.println("main screen tabs: " + tabLabels(main));
		Activity screen = currentTabScreen(main);
		// Only the promotions screen is waited on, until its pager is shown; any other tab is
		// printed at once.
		if (screen instanceof SalesPromotionActivity) {
			waitUntil("the promotions", () -> screen.findViewById(com.weldelio.R.id.vp_pop).isShown());
		}
		System.out.println("current tab: " + screen.getClass().getSimpleName() + ": "
				+ texts(screen.getWindow().getDecorView()));
	}
}
