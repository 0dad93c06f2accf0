/*
 * Robolectric tests of NormeZoActivity, the page the rules open, for the rate, feedback and custom
 * event types. setUp installs an event-result listener that appends each result to results and
 * answers shouldOverrideEventResultAction with the override flag, so every test can check the
 * order in which results were reported. Tests open pages either from a rule's started Intent or
 * from generateIntentForPage, click option views by id, and count the TR3 rows each click saved.
 * The feedback and custom tests call shown before opening a page, so that a saved event exists for
 * their TR3 checks.
 */
package com.normezo.sdk;

import static com.normezo.sdk.RuleTestSupport.param;
import static com.normezo.sdk.RuleTestSupport.rule;
import static com.normezo.sdk.RuleTestSupport.step;
import static com.normezo.sdk.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.RuleTestSupport.MainActivity;
import com.normezo.stubs.StandInServer;
import com.normezo.view.base.NormeZoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 9: the rate, feedback and custom pages, their texts and what each option does and reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RulePagesTest {

	/**
	 * Filled by the listener in the order the results are reported, across every page a test
	 * opens.
	 */
	private final List<NormeZoEventResult> results = new ArrayList<NormeZoEventResult>();

	/**
	 * Stays false until the custom page test sets it for its second click.
	 */
	private boolean override;

	private StandInServer server;

	@Before
	public void setUp() {
		System.setProperty("normezo.server", "http://127.0.0.1:9/");
		NormeZo.getConf().setOnEventResultListener(new NormeZoOnEventResultListener() {
			@Override
			public boolean shouldOverrideEventResultAction(NormeZoEventTypes type, NormeZoEventResult result) {
				return override;
			}

			@Override
			public void onNormeZoEventResult(NormeZoEventTypes type, NormeZoEventResult result) {
				results.add(result);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		System.clearProperty("normezo.server");
		SdkTestSupport.reset();
	}

	private static NormeZoActivity open(Intent intent) {
		// setup() takes the page through create, start and resume with the given intent.
		return Robolectric.buildActivity(NormeZoActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The subject of the feedback e-mail the page opened. */
	private static String mailSubject(Activity page) {
		// The page starts a chooser with the mail intent as its EXTRA_INTENT;
		// getNextStartedActivity removes the entry it returns, so each call reads the next start.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
	}

	/** As the rule engine saves the shown event in a session, so that its result can be read back. */
	private static void shown(NormeZoEventTypes type) throws Exception {
		NormeZo.register(Robolectric.buildActivity(Activity.class).setup().get());
		SdkTestSupport.drainExecutors();
		// Event id 7 is saved for the plain Activity page of the session just registered.
		EventRecord.saveEvent(type, SdkContextHolder.getInstance().getSessionState(), 7, new TypeKey(Activity.class), 0, true,
				null, 0, null, null);
	}

	@Test
	public void ratePageFromARuleDoesEachOptionAndTheNextRuleFires() throws Exception {
		String onMain = "\"timeToActivateInSeconds\":0,\"D\":[\"Main\"],";
		// Both rules have a delay of 0 on "Main" pages; the second page appears only after the
		// first page's option has been handled.
		server = RuleTestSupport.serve("{\"A\":[],\"B\":[{\"C\":1,\"A\":-1,\"B\":[1]}],\"rules\":["
				+ rule(501, 1, onMain, step(9001, 9, param(3, 3, "Main"))) + ","
				+ rule(502, 1, onMain, step(9002, 9, param(3, 3, "Main"))) + "]}");
		Activity main = RuleTestSupport.open(MainActivity.class);

		NormeZoActivity page = open(RuleTestSupport.started(main));
		assertEquals("Enjoying this app?", text(page, R.id.normeZoMainHeaderTxt));
		assertEquals("Needs improvement", text(page, R.id.normeZoOption2BtnTxt));
		assertEquals("Not now", text(page, R.id.normeZoOption3BtnTxt));
		// no store on the device: the error, with its sub-result
		page.findViewById(R.id.normeZoOption1Btn).performClick();
		// The click finishes the page at once, and after draining, the saved row carries d=4 and
		// k=1.
		assertTrue(page.isFinishing());
		SdkTestSupport.drainExecutors();
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE a=1 AND d=4 AND k=1"));

		// the engine is free again: the second rule's page
		RuleTestSupport.tick();
		page = open(RuleTestSupport.started(main));
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Details");
		// A store activity that handles VIEW intents with the market scheme is registered, so the
		// first option now resolves; the started intent must carry the same data as
		// generateGooglePlayIntent.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, market);
		page.findViewById(R.id.normeZoOption1Btn).performClick();
		assertEquals(NormeZo.generateGooglePlayIntent().getData(), shadowOf(page).getNextStartedActivity().getData());

		// Pages built with generateIntentForPage offer the same rate options without any rule.
		page = open(NormeZo.generateIntentForPage(NormeZoEventTypes.APP_RATE_CHANNEL));
		page.findViewById(R.id.normeZoOption2Btn).performClick();
		assertEquals("Feedback about Test App", mailSubject(page));
		open(NormeZo.generateIntentForPage(NormeZoEventTypes.APP_RATE_CHANNEL)).findViewById(R.id.normeZoOption3Btn).performClick();
		// Four clicks give four results in order: no store, store opened, feedback mail and remind
		// later.
		assertEquals(Arrays.asList(NormeZoEventResult.ERROR, NormeZoEventResult.POSITIVE, NormeZoEventResult.FEEDBACK,
				NormeZoEventResult.POSTPONED), results);
	}

	@Test
	public void feedbackPageOptionsOpenTheirMailAndReport() throws Exception {
		shown(NormeZoEventTypes.FEEDBACK_CHANNEL);
		NormeZoActivity page = open(NormeZo.generateIntentForPage(NormeZoEventTypes.FEEDBACK_CHANNEL));
		assertEquals("How do you like this app?", text(page, R.id.normeZoMainHeaderTxt));
		page.findViewById(R.id.normeZoOption1Btn).performClick();
		assertEquals("What I like about Test App", mailSubject(page));
		SdkTestSupport.drainExecutors();
		// FEEDBACK (5) with the POSITIVE (4), then the NEGATIVE (5) sub-result
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE d=5 AND k=4"));

		page = open(NormeZo.generateIntentForPage(NormeZoEventTypes.FEEDBACK_CHANNEL));
		page.findViewById(R.id.normeZoOption2Btn).performClick();
		assertEquals("What to improve in Test App", mailSubject(page));
		SdkTestSupport.drainExecutors();
		// The second option saves d=5 with k=5, next to the k=4 row from the first option.
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE d=5 AND k=5"));

		// the second button of a two-button style is remind later
		NormeZo.getConf().getUiConfByEventType(NormeZoEventTypes.FEEDBACK_CHANNEL).setUiTemplateId((byte) 2);
		// With template 2 the second option shows "Not now" and is clicked through its layout
		// view, and the click finishes the page.
		page = open(NormeZo.generateIntentForPage(NormeZoEventTypes.FEEDBACK_CHANNEL));
		assertEquals("Not now", text(page, R.id.normeZoOption2BtnTxt));
		page.findViewById(R.id.normeZoOption2BtnLayout).performClick();
		assertTrue(page.isFinishing());
		// Both mail options report FEEDBACK; the remind-later click reports POSTPONED.
		assertEquals(Arrays.asList(NormeZoEventResult.FEEDBACK, NormeZoEventResult.FEEDBACK, NormeZoEventResult.POSTPONED), results);
	}

	@Test
	public void customPageOptionsReportWhetherTheListenerActs() throws Exception {
		shown(NormeZoEventTypes.CUSTOM_CHANNEL);
		NormeZoActivity page = open(NormeZo.generateIntentForPage(NormeZoEventTypes.CUSTOM_CHANNEL));
		assertEquals("A message for you", text(page, R.id.normeZoMainHeaderTxt));
		assertEquals("Yes", text(page, R.id.normeZoOption1BtnTxt));
		// With override still false, this POSITIVE click is saved with sub-result 22.
		page.findViewById(R.id.normeZoOption1Btn).performClick();
		assertTrue(page.isFinishing());
		SdkTestSupport.drainExecutors();
		// POSITIVE (1) with CUSTOM_ACTION_OVERRIDE_NOT_IMPLEMENTED (22)
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE d=1 AND k=22"));

		override = true;
		// With override true, the third option saves d=3 with k=0, and the listener still gets
		// POSTPONED.
		open(NormeZo.generateIntentForPage(NormeZoEventTypes.CUSTOM_CHANNEL)).findViewById(R.id.normeZoOption3Btn).performClick();
		SdkTestSupport.drainExecutors();
		assertEquals(1, count("SELECT count(*) FROM TR3 WHERE d=3 AND k=0"));
		assertEquals(Arrays.asList(NormeZoEventResult.POSITIVE, NormeZoEventResult.POSTPONED), results);
	}
}
