package com.weldelio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.weldelio.activity.LogoActivity;
import com.weldelio.activity.MainActivity;
import com.weldelio.net.DHotelRestClient;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void initFailureStillLeavesSplashForMain() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		DHotelRestClient.BASE_URL = "http://127.0.0.1:" + port + "/";
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent next = nextStarted("the main screen");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
