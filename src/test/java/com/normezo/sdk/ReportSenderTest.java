/*
 * Robolectric tests of ReportSenderTask, which sends recorded session data to the server as
 * AppUserReportRequest bodies and then flags the rows it sent or deletes them. recordSession
 * produces one row in each table of TABLES, from a page, a tap, a custom event, a purchase and an
 * SDK error, and then ends the session. sendNow runs a single task synchronously on the test
 * thread. The tests then read the JSON bodies the StandInServer logged and count rows whose ff
 * column is 0, which unsent counts as not yet sent.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.stubs.StandInServer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReportSenderTest {

	/**
	 * The tables recordSession waits on; the same list is then checked for rows left unsent, or
	 * for an old session, for any rows left at all.
	 */
	private static final String[] TABLES = { "TR5", "TR2", "TR10", "TR15", "TR8" };

	private StandInServer server;

	/**
	 * The file holding the rules reply; tearDown deletes it.
	 */
	private File data;

	@After
	public void tearDown() throws Exception {
		SdkTestSupport.reset();
		System.clearProperty("normezo.server");
		if (server != null) {
			server.stop();
		}
		if (data != null) {
			data.delete();
		}
	}

	/**
	 * Runs a session with a page, a tap, a custom event, a purchase and an SDK error, and ends it.
	 */
	private void recordSession(String rules) throws Exception {
		Activity activity = startSession(rules);
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at the same point, sent through the window callback; the
		// tests expect this to be stored as exactly one tap.
		activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		NormeZo.reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType.LEVEL_COMPLETED, activity);
		NormeZo.reportInAppBilling("sku-1", "inapp", 1000L, 0, "1.99");
		NormeZoLogger.innerErrorLog("report test", new IllegalStateException("boom"));
		// The rows are written off the test thread, so this blocks until each table has its row
		// before the session is ended.
		for (String table : TABLES) {
			SdkTestSupport.waitForRows(1, "SELECT count(*) FROM " + table);
		}
		// The session is ended before any send, so the report can carry the session's end.
		NormeZo.unRegister(activity);
		SdkTestSupport.drainExecutors();
	}

	/**
	 * Starts the stand-in server with the given rules reply and a session that got it.
	 */
	private Activity startSession(String rules) throws Exception {
		data = File.createTempFile("rules", ".json");
		Files.write(data.toPath(), rules.getBytes(StandardCharsets.UTF_8));
		server = new StandInServer(0, data);
		server.start();
		System.setProperty("normezo.server", "http://127.0.0.1:" + server.getPort() + "/");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NormeZo.register(activity);
		// A mask other than 0 is taken as the sign that the rules reply has been applied.
		SdkTestSupport.waitFor("the rules reply", () -> SdkContextHolder.getInstance().getConfiguration().getAnalyticsReportToSendMask() != 0);
		SdkTestSupport.drainExecutors();
		return activity;
	}

	private static void sendNow() {
		// run() is called directly rather than scheduled, so the send has finished when the
		// assertions read the server log and the tables.
		new ReportSenderTask((byte) 1, SdkContextHolder.getInstance().getContextRef()).run();
	}

	private static long unsent(String table) {
		// After a successful send this count must fall to 0 for every table in TABLES.
		return SdkTestSupport.count("SELECT count(*) FROM " + table + " WHERE ff=0");
	}

	@Test
	public void sessionDataArrivesAfterTheSessionEndsAndIsFlaggedOrDeleted() throws Exception {
		recordSession("{}");
		sendNow();

		List<String> bodies = server.received("AppUserReportRequest");
		// The last body is the one sendNow produced; earlier ones were sent while the session was
		// running.
		JSONObject last = new JSONObject(bodies.get(bodies.size() - 1));
		assertEquals(TestApp.APP_KEY, last.getString("AppKey"));
		assertEquals(SdkContextHolder.getInstance().getSessionId(), last.getJSONObject("Session").getString("Id"));
		assertEquals("LEVEL_COMPLETED", last.getJSONArray("CustomEvents").getJSONObject(0).getString("Name"));
		assertEquals("sku-1", last.getJSONArray("Purchases").getJSONObject(0).getString("Sku"));
		// other SDK errors of the session may come first
		assertTrue(last.getJSONArray("Exceptions").toString().contains("\"Message\":\"report test\""));
		assertEquals(1, last.getJSONArray("Taps").length());
		// the page may already have gone with the report of the session start
		assertTrue(bodies.toString().contains("\"Pages\""));
		for (String table : TABLES) {
			assertEquals(table, 0, unsent(table));
		}
		// the session is still the current one, so it stays
		assertEquals(1, SdkTestSupport.count("SELECT count(*) FROM TR1"));
	}

	@Test
	public void failedSendKeepsEverything() throws Exception {
		recordSession("{}");
		// With the server stopped the send fails, and rows in the four tables checked below must
		// still count as unsent.
		server.stop();
		sendNow();

		for (String table : new String[] { "TR2", "TR10", "TR15", "TR8" }) {
			assertTrue(table, unsent(table) > 0);
		}
	}

	@Test
	public void categoryOutsideTheMaskIsNotSent() throws Exception {
		// pages and purchases only
		recordSession("{\"F\":320}");
		sendNow();

		List<String> bodies = server.received("AppUserReportRequest");
		// With mask 320 the purchase is still sent and TR15 falls to 0 unsent, while neither
		// CustomEvents nor Taps appears in any body and TR10 and TR2 each keep one unsent row.
		assertTrue(bodies.get(bodies.size() - 1).contains("sku-1"));
		assertFalse(bodies.toString().contains("CustomEvents"));
		assertFalse(bodies.toString().contains("Taps"));
		assertEquals(0, unsent("TR15"));
		assertEquals(1, unsent("TR10"));
		assertEquals(1, unsent("TR2"));
	}

	@Test
	public void finishedSessionIsDeletedOnceSent() throws Exception {
		recordSession("{}");
		// The id is read before reset, so it can still be looked up once a new session has
		// replaced it.
		final String ended = SdkContextHolder.getInstance().getSessionId();
		// the app starts again: a new session makes the recorded one an old one
		SdkTestSupport.reset();
		// After reset, init with the test app's id and key comes before register, as on a fresh
		// app start.
		NormeZo.init(TestApp.APP_ID, TestApp.APP_KEY, new WeakReference<Context>(RuntimeEnvironment.getApplication()), "Test App");
		NormeZo.register(Robolectric.buildActivity(Activity.class).setup().get());
		SdkTestSupport.waitFor("the rules reply", () -> SdkContextHolder.getInstance().getConfiguration().getAnalyticsReportToSendMask() != 0);
		SdkTestSupport.drainExecutors();
		sendNow();

		assertTrue(server.received("AppUserReportRequest").toString().contains(ended));
		// For the old session, sending deletes rather than flags: its TR1 row and all its rows in
		// TABLES must be gone.
		assertEquals(0, SdkTestSupport.count("SELECT count(*) FROM TR1 WHERE aa=?", ended));
		for (String table : TABLES) {
			assertEquals(table, 0, SdkTestSupport.count("SELECT count(*) FROM " + table + " WHERE aa=?", ended));
		}
	}

	@Test
	public void changedEventResultIsSentAfterTheShownEventWas() throws Exception {
		startSession("{}");
		// as the rule engine stores a shown event
		EventRecord.saveEvent(NormeZoEventTypes.APP_RATE_CHANNEL, SdkContextHolder.getInstance().getSessionState(), 42, new TypeKey("page"), 0, true,
				"msg", 0, null, null);
		sendNow();
		// The first send carries event 42 with Value 0 and leaves TR17 empty.
		assertTrue(server.received("AppUserReportRequest").toString().contains("{\"Id\":42,\"Source\":1,\"Value\":0}"));
		assertEquals(0, SdkTestSupport.count("SELECT count(*) FROM TR17"));

		// the new result schedules a send of its own
		NormeZo.reportEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.POSITIVE);
		// No sendNow is called here, so the wait relies on the send scheduled by reportEventResult
		// to bring Value 1 for the same Id.
		SdkTestSupport.waitFor("the result sent", () -> server.received("AppUserReportRequest").toString().contains("{\"Id\":42,\"Source\":1,\"Value\":1}"));
		SdkTestSupport.drainExecutors();
		assertEquals(0, unsent("TR3"));
		assertEquals(0, SdkTestSupport.count("SELECT count(*) FROM TR17"));
	}

	@Test
	public void openPageGoesOnceItIsLeftAndTheLastWithTheSessionEnd() throws Exception {
		Activity first = startSession("{}");
		// The second page is registered before the first is unregistered, so the session stays
		// open while the first page gets a leave time (d<>0).
		Activity second = Robolectric.buildActivity(RuleTestSupport.MainActivity.class).setup().get();
		NormeZo.register(second);
		NormeZo.unRegister(first);
		SdkTestSupport.waitForRows(1, "SELECT count(*) FROM TR5 WHERE d<>0");
		// a report while the second page is still shown
		sendNow();
		NormeZo.unRegister(second);
		SdkTestSupport.waitForRows(2, "SELECT count(*) FROM TR5 WHERE d<>0");
		SdkTestSupport.drainExecutors();
		sendNow();

		List<String> bodies = server.received("AppUserReportRequest");
		JSONArray pages = new JSONArray();
		// Every page in every body must have a Leave other than 0, and a total of exactly two
		// shows that no open page was sent and that none went twice.
		for (String body : bodies) {
			JSONArray some = new JSONObject(body).optJSONArray("Pages");
			for (int i = 0; some != null && i < some.length(); i++) {
				assertNotEquals(0, some.getJSONObject(i).getLong("Leave"));
				pages.put(some.getJSONObject(i));
			}
		}
		assertEquals(2, pages.length());
		JSONObject last = new JSONObject(bodies.get(bodies.size() - 1));
		// The last body holds the second page together with the session end and a positive
		// duration.
		assertTrue(last.getJSONArray("Pages").getJSONObject(0).getString("Page").contains("MainActivity"));
		assertNotEquals(0, last.getJSONObject("Session").getLong("End"));
		assertTrue(last.getJSONObject("Session").getLong("Duration") > 0);
	}
}
