/*
 * Robolectric tests of the rule engine, which takes rules from the server reply or from cached
 * RuleStateRecord rows, checks each rule's steps and opens a NormeZoActivity page for the rule's
 * event type on the pages the rule names. setUp sets normezo.server to a loopback port before any
 * activity opens; tests that need a reply call RuleTestSupport.serve, and the others feed rules
 * through RuleTestSupport.load or the cache. Rules are built from the rule, step and param
 * helpers. RATE_ON_MAIN is the shared rate rule: a one-second delay, a session-count step and a
 * page step on "Main".
 */
package com.normezo.sdk;

import static com.normezo.sdk.RuleTestSupport.param;
import static com.normezo.sdk.RuleTestSupport.rule;
import static com.normezo.sdk.RuleTestSupport.step;
import static com.normezo.sdk.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.RuleTestSupport.ListenerMainActivity;
import com.normezo.sdk.RuleTestSupport.MainActivity;
import com.normezo.sdk.RuleTestSupport.MainSettingsActivity;
import com.normezo.stubs.StandInServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 10: rules from the server reply are parsed, checked and shown on the pages they name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RuleEngineTest {

	/** A rate rule shown on pages named like Main. */
	static final String RATE_ON_MAIN = rule(501, 1, "\"timeToActivateInSeconds\":1,\"D\":[\"Main\"],",
			step(9001, 1, param(1, 8, "1")), step(9002, 9, param(3, 3, "Main")));

	/**
	 * Set only by tests that serve a reply; tearDown stops it when present.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		System.setProperty("normezo.server", "http://127.0.0.1:9/");
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("normezo.server");
		SdkTestSupport.reset();
	}

	@Test
	public void serverRulesOpenTheirPageAfterTheDelay() throws Exception {
		server = RuleTestSupport.serve("{\"A\":[],\"B\":[{\"C\":1,\"A\":1,\"B\":[1]}],\"rules\":[" + RATE_ON_MAIN + "]}");

		// The clock is read before the page opens, so the check below covers the rule's one-second
		// timeToActivateInSeconds.
		long start = System.currentTimeMillis();
		Activity main = RuleTestSupport.open(MainActivity.class);
		Intent page = RuleTestSupport.started(main);

		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertEquals("com.normezo.view.base.NormeZoActivity", page.getComponent().getClassName());
		// Event type 1 in the bundle is the type given to rule(501, 1, ...).
		assertEquals(1, page.getBundleExtra("TR_INTENT_BUNDLE_PARAM").getInt("TR_INTENT_EVENT_TYPE_PARAM"));
		assertEquals(1, server.received("AppUserRulesRequest").size());
		// the shown event is saved for its result, and the reply cached
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE a=1 AND e=501"));
		// The cached key is exactly the rules array text, the same form that
		// cachedRulesServeWhenTheServerIsUnreachable saves by hand.
		assertEquals(RuleStateRecord.loadByType((byte) 1).getKey(), "[" + RATE_ON_MAIN + "]");
	}

	@Test
	public void listenerActivityGetsTheShareEvent() throws Exception {
		ListenerMainActivity main = (ListenerMainActivity) RuleTestSupport.open(ListenerMainActivity.class);
		// The rule is loaded after the listener activity is open, so its type 5 must reach that
		// activity's listener instead of starting a page.
		RuleTestSupport.load("[" + rule(502, 5, "", step(9003, 9, param(3, 3, "Main"))) + "]", null);

		SdkTestSupport.waitFor("the listener", () -> {
			// Idling the main looper inside the poll runs the posted listener call; without it
			// main.type would stay null.
			shadowOf(Looper.getMainLooper()).idle();
			return main.type != null;
		});
		assertEquals(NormeZoEventTypes.FACEBOOK_CHANNEL, main.type);
		assertEquals("com.facebook.katana", main.bundle.getString("TR_INTENT_APP_PACKAGE_NAME_PARAM"));
		assertEquals(2, main.bundle.getInt("TR_INTENT_APP_TYPE_PARAM"));
	}

	@Test
	public void failedPreconditionDropsOnlyItsRule() throws Exception {
		Activity main = RuleTestSupport.open(MainActivity.class);
		String sid = SdkContextHolder.getInstance().getSessionId();
		// the first session has one session: "at least 5" fails, "at least 1" passes
		RuleTestSupport.load("[" + rule(601, 1, "", step(9101, 1, param(1, 8, "5")), step(9102, 9, param(3, 3, "Main")))
				+ "," + rule(602, 1, "", step(9103, 1, param(1, 8, "1")), step(9104, 9, param(3, 3, "Main"))) + "]", null);

		RuleTestSupport.started(main);
		// Rule 601's failure is logged in TR17 for this session with c=3 and its step id 9101,
		// while rule 602 still gets its TR3 event row.
		assertEquals(1, count("SELECT count(*) FROM TR17 WHERE b=601 AND c=3 AND d=9101 AND aa=?", sid));
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE e=602"));
	}

	@Test
	public void screenTokensIncludeAndExclude() throws Exception {
		RuleTestSupport.open(MainSettingsActivity.class);
		RuleTestSupport.load("[" + rule(701, 1, "\"D\":[\"Main\"],\"E\":[\"Settings\"],", step(9201, 9, param(3, 3, "Main"))) + "]", null);
		// The settings page matches both the include token "Main" and the exclude token
		// "Settings", and the exclude wins, so the engine stays idle.
		assertFalse(RuleTestSupport.busy());

		Activity main = RuleTestSupport.open(MainActivity.class);
		// settle and tick move the engine on once a page without "Settings" in its name is
		// showing.
		RuleTestSupport.settle();
		RuleTestSupport.tick();
		assertEquals(1, RuleTestSupport.started(main).getBundleExtra("TR_INTENT_BUNDLE_PARAM").getInt("TR_INTENT_EVENT_TYPE_PARAM"));
	}

	@Test
	public void shownRuleExcludesTheTypesItsFilterNames() throws Exception {
		Activity main = RuleTestSupport.open(MainActivity.class);
		String never = step(9302, 9, param(3, 3, "Nowhere"));
		// after a rate page only facebook rules stay
		RuleTestSupport.load("[" + rule(801, 1, "", step(9301, 9, param(3, 3, "Main"))) + "," + rule(802, 5, "", never)
				+ "," + rule(803, 7, "", never) + "]", "[{\"C\":1,\"A\":-1,\"B\":[5]}]");

		RuleTestSupport.started(main);
		assertTrue(RuleTestSupport.busy());
		// Rule 803 is logged in TR17 with c=5 and rule 802 is not logged at all; the private
		// rulesByType map, read by reflection, keeps FACEBOOK_CHANNEL and drops WHATSAPP_CHANNEL.
		assertEquals(1, count("SELECT count(*) FROM TR17 WHERE b=803 AND c=5"));
		assertEquals(0, count("SELECT count(*) FROM TR17 WHERE b=802"));
		Map<?, ?> rules = (Map<?, ?>) SdkTestSupport.field(RuleManager.getInstance(), "rulesByType");
		assertTrue(rules.containsKey(NormeZoEventTypes.FACEBOOK_CHANNEL));
		assertFalse(rules.containsKey(NormeZoEventTypes.WHATSAPP_CHANNEL));
	}

	@Test
	public void cachedRulesServeWhenTheServerIsUnreachable() throws Exception {
		// nothing listens at the server address set up before
		String locale = RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.toString();
		// The records are saved under the device's current locale, one per type, so the engine can
		// use them in place of the failed request.
		RuleStateRecord.saveRecord("[" + RATE_ON_MAIN + "]", (byte) 1, locale);
		RuleStateRecord.saveRecord("[{\"C\":1,\"A\":1,\"B\":[1]}]", (byte) 3, locale);
		RuleStateRecord.saveRecord("[]", (byte) 2, locale);

		Activity main = RuleTestSupport.open(MainActivity.class);
		assertEquals(1, RuleTestSupport.started(main).getBundleExtra("TR_INTENT_BUNDLE_PARAM").getInt("TR_INTENT_EVENT_TYPE_PARAM"));
	}
}
