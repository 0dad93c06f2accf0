/*
 * Checks each rule step class directly by calling matches against what the first session, opened
 * in setUp, has recorded. setUp opens MainActivity, keeps its session id, wraps the active
 * activity in a QueueEntry as the entered page and waits for the page's TR5 row, so steps that
 * read page history can see it. Each step takes 1, its step type as a short, 0 and a params map,
 * and some also take an event type or a rule id. params parses each JSON string made by
 * RuleTestSupport.param into a RuleParam keyed by its type.
 */
package com.normezo.sdk;

import static com.normezo.sdk.RuleTestSupport.param;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.RuleStep.RuleParam;
import com.normezo.sdk.RuleStep.RuleParamType;
import com.normezo.sdk.RuleTestSupport.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each step type against what this first session recorded. Param types: 1 session count, 2 time
 * (ms), 3 page name, 4 object name, 5 count, 6 float, 7 page weights; operators 1 =, 3 LIKE, 5 <,
 * 7 >, 8 >=.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RuleStepsTest {

	private String sid;

	/**
	 * Passed to steps that compare against the page just entered; other checks pass null instead.
	 */
	private QueueEntry entered;

	@Before
	public void setUp() throws Exception {
		System.setProperty("normezo.server", "http://127.0.0.1:9/");
		RuleTestSupport.open(MainActivity.class);
		sid = SdkContextHolder.getInstance().getSessionId();
		entered = new QueueEntry(SdkContextHolder.getInstance().getActiveActivity(), (byte) 1);
		// Blocks until this session's page row exists, since steps that read page history would
		// otherwise find none.
		SdkTestSupport.waitForRows(1, "SELECT count(*) FROM TR5 WHERE aa=?", sid);
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("normezo.server");
		SdkTestSupport.reset();
	}

	private static Map<RuleParamType, RuleParam<?>> params(String... json) throws Exception {
		Map<RuleParamType, RuleParam<?>> map = new HashMap<RuleParamType, RuleParam<?>>();
		for (String j : json) {
			RuleParam<?> p = new RuleParam<Object>(new JSONObject(j));
			// The map is keyed by param type, so a later string of the same type replaces an
			// earlier one.
			map.put(p.getKey(), p);
		}
		return map;
	}

	@Test
	public void sessionSteps() throws Exception {
		// One session has been recorded so far, so the count step passes with >= 1 and fails with
		// >= 2.
		assertTrue(new SessionCountRule(1, (short) 1, 0, params(param(1, 8, "1"))).matches(null));
		assertFalse(new SessionCountRule(1, (short) 1, 0, params(param(1, 8, "2"))).matches(null));
		// ">= 0 ms" since the last display holds, but "> 86400000 ms" (one day) does not.
		assertTrue(new LastDisplayTimeRule(1, (short) 2, 0, params(param(2, 8, "0"))).matches(null));
		assertFalse(new LastDisplayTimeRule(1, (short) 2, 0, params(param(2, 7, "86400000"))).matches(null));
		assertTrue(new LastOpenTimeRule(1, (short) 5, 0, params(param(2, 8, "0"))).matches(null));
		// no session has ended yet
		assertFalse(new InstallTimeRule(1, (short) 13, 0, params(param(2, 8, "0"))).matches(null));
	}

	@Test
	public void pageSteps() throws Exception {
		String main = param(3, 3, "Main");
		String nowhere = param(3, 3, "Nowhere");
		assertTrue(new ObjectMatchRule(1, (short) 9, 0, params(main)).matches(entered));
		assertTrue(new ObjectMatchRule(1, (short) 9, 0, params(main)).matches(null));
		assertFalse(new ObjectMatchRule(1, (short) 9, 0, params(nowhere)).matches(entered));
		// The time-window step holds for "< 60000 ms" on the page just entered and fails for ">
		// 60000 ms".
		assertTrue(new EventTimeWindowRule(1, (short) 6, 0, params(main, param(2, 5, "60000"))).matches(entered));
		assertFalse(new EventTimeWindowRule(1, (short) 6, 0, params(main, param(2, 7, "60000"))).matches(entered));
		assertTrue(new PageTimeSpanRule(1, (short) 14, 0, params(main, param(2, 5, "60000"))).matches(null));
		assertFalse(new PageTimeSpanRule(1, (short) 14, 0, params(main, param(2, 7, "60000"))).matches(null));
		// Main has been visited once, so "= 1" holds, while ">= 1" visits to "Nowhere" fails.
		assertTrue(new PageVisitCountRule(1, (short) 15, 0, params(main, param(5, 1, "1"))).matches(null));
		assertFalse(new PageVisitCountRule(1, (short) 16, 0, params(nowhere, param(5, 8, "1"))).matches(null));
	}

	@Test
	public void shownPageSteps() throws Exception {
		NormeZoEventTypes rate = NormeZoEventTypes.APP_RATE_CHANNEL;
		String once = param(5, 8, "1");
		// Before any event is saved, the result step ("> one day") passes, and every display or
		// creation step fails.
		assertTrue(new EventResultRule(1, (short) 3, 0, params(param(2, 7, "86400000")), rate).matches(null));
		assertFalse(new EventDisplayCountRule(1, (short) 4, 0, params(once), rate).matches(null));
		assertFalse(new EventCreatedTimeRule(1, (short) 20, 0, params(param(2, 8, "0")), rate).matches(null));
		assertFalse(new RuleDisplayCountRule(1, (short) 21, 0, params(once), 77).matches(null));

		// Event 77 is saved for the entered page and marked DISPLAYED; draining the executors lets
		// the steps below see the new row.
		EventRecord.saveEvent(rate, SdkContextHolder.getInstance().getSessionState(), 77, entered.getEntity(), 0, false, null, 0, null, null);
		NormeZo.reportEventResult(rate, NormeZoEventResult.DISPLAYED);
		SdkTestSupport.drainExecutors();

		assertFalse(new EventResultRule(1, (short) 3, 0, params(param(2, 7, "86400000")), rate).matches(null));
		assertTrue(new EventDisplayCountRule(1, (short) 4, 0, params(once), rate).matches(null));
		assertTrue(new EventCreatedTimeRule(1, (short) 20, 0, params(param(2, 8, "0")), rate).matches(null));
		assertTrue(new RuleDisplayCountRule(1, (short) 21, 0, params(once), 77).matches(null));
		// Rule 78 has never been displayed, so ">= 1" fails for it.
		assertFalse(new RuleDisplayCountRule(1, (short) 21, 0, params(once), 78).matches(null));
	}

	@Test
	public void tapAndCustomEventCounts() throws Exception {
		NormeZo.reportCustomEvent("Level done", NormeZoCustomEventResult.POSITIVE);
		// Blocks until the custom event row is in TR10; changing only the object param from "1" to
		// "2" then makes the step fail.
		SdkTestSupport.waitForRows(1, "SELECT count(*) FROM TR10 WHERE aa=?", sid);
		String done = param(3, 1, "Level done");
		assertTrue(new CustomEventCountRule(1, (short) 19, 0, params(done, param(4, 1, "1"), param(5, 8, "1"))).matches(null));
		assertFalse(new CustomEventCountRule(1, (short) 19, 0, params(done, param(4, 1, "2"), param(5, 8, "1"))).matches(null));

		// A TR2 row and a TR4 row that share bb 't1' give the entered page one tap on okButton, so
		// "= 1" holds for okButton and fails for cancel.
		NormeZoDatabase.getInstance().getDatabase().execSQL("INSERT INTO TR2(bb,aa,ee,dd) VALUES('t1',?,?,1)", new Object[] { sid, entered.getEntity().getName() });
		NormeZoDatabase.getInstance().getDatabase().execSQL("INSERT INTO TR4(bb,b) VALUES('t1','okButton')");
		assertTrue(new ObjectCountRule(1, (short) 18, 0, params(param(3, 3, "Main"), param(4, 1, "okButton"), param(5, 1, "1"))).matches(null));
		assertFalse(new ObjectCountRule(1, (short) 18, 0, params(param(3, 3, "Main"), param(4, 1, "cancel"), param(5, 1, "1"))).matches(null));
	}

	@Test
	public void weightedPages() throws Exception {
		// all the last hour on the one page: distance 0 to weight 1 there, 1 to weight 0
		String page = entered.getEntity().getName();
		// Worked example: with weight 1 on the page, distance 0 < 0.1 holds; with weight 0 on
		// "Nowhere", distance 1 >= 0.9 holds and 1 < 0.1 fails.
		assertTrue(new WeightedPageRule(1, (short) 22, 0, params(param(6, 5, "0.1"), param(7, 0, page + ":1"))).matches(null));
		assertTrue(new WeightedPageRule(1, (short) 22, 0, params(param(6, 8, "0.9"), param(7, 0, "Nowhere:0"))).matches(null));
		assertFalse(new WeightedPageRule(1, (short) 22, 0, params(param(6, 5, "0.1"), param(7, 0, "Nowhere:0"))).matches(null));
	}
}
