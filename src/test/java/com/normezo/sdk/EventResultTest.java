/*
 * Checks NormeZo.reportEventResult against two rules loaded through RuleTestSupport, reading TR3
 * and TR10 rows and the requests a local server receives. setUp writes a reply file holding an
 * empty JSON object, starts the server with it, points normezo.server at the server's port and
 * opens MainActivity before loading rule 801 of type 1 and rule 802 of type 5. Each test reports
 * one or more results, then calls report so that executors drain and the rule engine settles
 * before anything is asserted.
 */
package com.normezo.sdk;

import static com.normezo.sdk.RuleTestSupport.param;
import static com.normezo.sdk.RuleTestSupport.rule;
import static com.normezo.sdk.RuleTestSupport.step;
import static com.normezo.sdk.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.RuleTestSupport.MainActivity;
import com.normezo.sdk.RuleTestSupport.SecondMainActivity;
import com.normezo.stubs.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 6: the result reported from a shown page updates its event, reports it, uploads and frees
 * the rule engine for the next rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EventResultTest {

	private StandInServer server;

	private Activity main;

	@Before
	public void setUp() throws Exception {
		// The temporary reply file holds only {} and is deleted when the JVM exits.
		File data = File.createTempFile("reply", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		server = new StandInServer(0, data);
		server.start();
		// The URL uses whatever port getPort reports, so each run talks to its own server.
		System.setProperty("normezo.server", "http://127.0.0.1:" + server.getPort() + "/");
		main = RuleTestSupport.open(MainActivity.class);
		// a rate page now, a facebook page on the second page; the filter keeps facebook rules
		RuleTestSupport.load("[" + rule(801, 1, "", step(9401, 9, param(3, 3, "Main")))
				+ "," + rule(802, 5, "", step(9402, 9, param(3, 3, "Second"))) + "]", "[{\"C\":1,\"A\":-1,\"B\":[5]}]");
		RuleTestSupport.started(main);
	}

	@After
	public void tearDown() throws Exception {
		// The server is stopped and the property cleared before the reset, so the next test class
		// points at no closed server.
		server.stop();
		System.clearProperty("normezo.server");
		SdkTestSupport.reset();
	}

	/**
	 * Drains the SDK's executors and then settles the rule engine, so the rows and uploads caused
	 * by a reported result exist before the asserts run.
	 */
	private void report() throws Exception {
		SdkTestSupport.drainExecutors();
		RuleTestSupport.settle();
	}

	@Test
	public void resultUpdatesEventReportsUploadsAndFreesTheEngine() throws Exception {
		NormeZo.reportEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.POSITIVE);
		report();

		// A POSITIVE result for rule 801 leaves one TR3 row with a=1, e=801, d=1 and g above zero,
		// and the engine is no longer busy.
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE a=1 AND e=801 AND d=1 AND g>0"));
		assertFalse(RuleTestSupport.busy());
		// the rule report (TR17) goes up with the result
		SdkTestSupport.waitFor("the rule report", () -> server.received("AppUserReportRequest").toString().contains("{\"Id\":801,\"Source\":1,\"Value\":1}"));

		// the freed engine shows the next rule
		Activity second = RuleTestSupport.open(SecondMainActivity.class);
		// Settling and one tick let the freed engine start rule 802 on the new activity; its
		// started intent carries event type 5 inside the TR_INTENT_BUNDLE_PARAM bundle.
		RuleTestSupport.settle();
		RuleTestSupport.tick();
		assertEquals(5, RuleTestSupport.started(second).getBundleExtra("TR_INTENT_BUNDLE_PARAM").getInt("TR_INTENT_EVENT_TYPE_PARAM"));
	}

	@Test
	public void subResultAndMetadataForms() throws Exception {
		// uploads fail from here on, so the recorded rows stay
		System.setProperty("normezo.server", "http://127.0.0.1:9/");
		// POSTPONED with the NEGATIVE sub-result is recorded on the a=1 row as d=3 and k=5.
		NormeZo.reportEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.POSTPONED, NormeZoEventSubResult.NEGATIVE);
		report();
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE a=1 AND d=3 AND k=5"));

		// The form with metadata records FEEDBACK as d=5 and adds a TR10 event named
		// EVENT_RESULT_METADATA_[...] around the text, the space in it written as a plus sign.
		NormeZo.reportEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.FEEDBACK, NormeZoEventSubResult.NONE, "too slow");
		report();
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE a=1 AND d=5"));
		SdkTestSupport.waitForRows(1, "SELECT count(*) FROM TR10 WHERE b='EVENT_RESULT_METADATA_[too+slow]'");
	}

	@Test
	public void displayedOrUnshownResultsKeepTheEngineBusy() throws Exception {
		// The FACEBOOK_CHANNEL result writes no a=5 row here, while DISPLAYED on the rate channel
		// is recorded as d=8; after both, the engine stays busy.
		NormeZo.reportEventResult(NormeZoEventTypes.FACEBOOK_CHANNEL, NormeZoEventResult.POSITIVE);
		NormeZo.reportEventResult(NormeZoEventTypes.APP_RATE_CHANNEL, NormeZoEventResult.DISPLAYED);
		report();

		assertEquals(0, count("SELECT count(*) FROM TR3 WHERE a=5"));
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE a=1 AND d=8"));
		assertTrue(RuleTestSupport.busy());
	}
}
