/*
 * Robolectric tests of public NormeZo calls, each run against a StandInServer on the loopback
 * address that answers the rules request with JSON read from a temp file. register writes that
 * reply, starts the server, points the normezo.server system property at the server's port and
 * registers a fresh Activity. startSession also waits until the server has logged an
 * AppUserRulesRequest and then drains the SDK executors, so that assertions see the reply once it
 * has been applied. tearDown stops any server, clears the property and resets the SDK through
 * SdkTestSupport, so each test starts without the previous one's session.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.normezo.stubs.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Jobs 8 and 17, and the latency probe the rules reply asks for: values the server sends merged
 * into getConf(), message tags filled into the share text, the probe saved in the session row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PublicCallsTest {

	private StandInServer server;

	@After
	public void tearDown() throws Exception {
		// The server is still null when a test fails before register has run.
		if (server != null) {
			server.stop();
		}
		System.clearProperty("normezo.server");
		SdkTestSupport.reset();
	}

	/** Starts a session against a stand-in server giving this rules reply, on this port (0: any). */
	private Activity startSession(String reply, int port) throws Exception {
		Activity activity = register(reply, port);
		SdkTestSupport.waitFor("the rules request", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends as soon as the server has logged one rules request, not when its
				// reply has been handled; the drainExecutors call after it covers that part.
				return !server.received("AppUserRulesRequest").isEmpty();
			}
		});
		SdkTestSupport.drainExecutors();
		return activity;
	}

	private Activity register(String reply, int port) throws Exception {
		File data = File.createTempFile("rules", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), reply.getBytes(StandardCharsets.UTF_8));
		server = new StandInServer(port, data);
		server.start();
		// getPort is used rather than the port argument, because an argument of 0 lets the server
		// pick the port.
		System.setProperty("normezo.server", "http://127.0.0.1:" + server.getPort() + "/");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NormeZo.register(activity);
		return activity;
	}

	@Test
	public void confKeepsTheDevelopersValuesAndTakesTheServersOthers() throws Exception {
		// This is set before the session starts, so the reply's own "E" value must not replace it,
		// while "G", which the developer never set, is taken from the reply.
		NormeZo.getConf().setSupportEmail("help@game.example");
		startSession("{\"E\":\"server@mail.example\",\"G\":\"https://s.example/app\"}", 0);

		assertEquals("help@game.example", NormeZo.getConf().getSupportEmail());
		assertEquals("https://s.example/app", NormeZo.getConf().getShareAppUrl());
	}

	@Test
	public void messageTagsAreFilledIntoTheShareText() throws Exception {
		SharePageTest.install("com.twitter.android");
		Activity activity = startSession("{}", 0);
		// Tags and the local URL are added after the session is up, and the expected text shows
		// "[app_name]" filled in with the tag's value.
		NormeZo.addGlobalMessageTagValue("[app_name]", "Chess Club");
		NormeZo.addLocalUrlToShare("https://chess.example/game");
		assertTrue(shareText(activity).startsWith("Check out #Chess Club for #Android https://chess.example/game"));

		// the page's own tags go with it, the global ones stay
		NormeZo.unRegister(activity);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// After unRegister and a fresh register, the expected text falls back to the default share
		// URL while the global tag is still filled in.
		NormeZo.register(activity);
		assertTrue(shareText(activity).startsWith("Check out #Chess Club for #Android https://www.share-sdk.example/"));
	}

	private static String shareText(Activity activity) {
		NormeZoSmartShareControlState bar = NormeZo.showSmartShareBarShow(activity.findViewById(android.R.id.content), activity);
		// Returns the text built for the first configured channel item; both assertions in the
		// share test compare this text.
		return bar.onChannelSelected(NormeZo.getConf().getSmartShareConfiguration().getItems()[0]);
	}

	@Test
	public void rulesRequestCarriesTheDeviceState() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Worked example: a level of 30 on a scale of 60 gives the 0.5 expected under "A" of "AA",
		// and plugged 2 and the charging status show up as "C":2 and "B":2.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
				.putExtra(BatteryManager.EXTRA_SCALE, 60).putExtra(BatteryManager.EXTRA_PLUGGED, 2)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// The brightness of 120 and mode 1 are expected in the request as "B":120 and "A":1 under
		// "AB".
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		startSession("{}", 0);

		String request = server.received("AppUserRulesRequest").get(0);
		assertTrue(request, request.contains("\"AA\":{\"C\":2,\"A\":0.5,\"B\":2}")
				&& request.contains("\"AB\":{\"B\":120,\"A\":1}"));
	}

	@Test
	public void noRulesRequestWhileOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, register still starts a session, but after the executors drain
		// the server must have logged no rules request.
		shadowOf(cm).setActiveNetworkInfo(null);
		register("{}", 0);
		SdkTestSupport.drainExecutors();
		assertTrue(SdkContextHolder.getInstance().isSessionActive());
		assertEquals(0, server.received("AppUserRulesRequest").size());
	}

	@Test
	public void latencyProbeAskedForByTheServerIsSaved() throws Exception {
		// Binding port 0 and closing the socket yields a free port number, so the same port can go
		// into the reply's "O" value and be used to start the server.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// the stand-in server itself is probed
		startSession("{\"N\":1,\"O\":\"http://127.0.0.1:" + port + "/\"}", port);

		// Blocks until one TR9 row for the probed loopback host exists; s>=0 only requires that
		// the measured value is not negative.
		SdkTestSupport.waitForRows(1, "SELECT count(*) FROM TR9 WHERE t=1 AND n='127.0.0.1' AND j=1 AND k=1 AND s>=0");
	}
}
