/*
 * Opens the SDK's share page for one channel from an intent built by generateIntentForPage, then
 * clicks its views and reads back labels, started intents and reported results. A result listener
 * set in setUp appends every reported result to results, so a test can assert their order across
 * several pages. open picks a UI template by number before building the page, and install fakes a
 * package that answers a plain-text send, which decides whether sharing starts an app or records
 * an error. Both helpers are static so SmartShareTest and ThirdPartyAnalyticsTest reuse them.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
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
 * Job 9: the share page opened through generateIntentForPage, in its four styles, and what each
 * option reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SharePageTest {

	/**
	 * Filled by the listener in call order; each test has its own instance, so it sees only its
	 * own pages' results.
	 */
	private final List<NormeZoEventResult> results = new ArrayList<NormeZoEventResult>();

	@Before
	public void setUp() {
		System.setProperty("normezo.server", "http://127.0.0.1:9/");
		// Set before any page opens, so the result of every click passes through this listener.
		NormeZo.getConf().setOnEventResultListener(new NormeZoOnEventResultListener() {
			@Override
			public boolean shouldOverrideEventResultAction(NormeZoEventTypes type, NormeZoEventResult result) {
				// Returning false leaves the page to carry out its own action, which the tests
				// then observe as started intents and finishing pages.
				return false;
			}

			@Override
			public void onNormeZoEventResult(NormeZoEventTypes type, NormeZoEventResult result) {
				// Every page here is opened for the same channel, so any other type fails the test
				// inside the callback.
				assertEquals(NormeZoEventTypes.TWITTER_CHANNEL, type);
				results.add(result);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("normezo.server");
		SdkTestSupport.reset();
	}

	/** Makes the package answer a plain-text ACTION_SEND. */
	static void install(String pkg) throws Exception {
		ComponentName send = new ComponentName(pkg, pkg + ".Send");
		// Robolectric's package manager knows only what is added here; without this component and
		// its ACTION_SEND text/plain filter, a send to the package resolves to nothing and the
		// page takes its missing-app path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(send);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(send, filter);
	}

	static NormeZoActivity open(int style) {
		// Style 0 leaves the template as already configured, so it keeps whatever an earlier call
		// in the same test set.
		if (style > 0) {
			NormeZo.getConf().getUiConfByEventType(NormeZoEventTypes.TWITTER_CHANNEL).setUiTemplateId((byte) style);
		}
		// The bundle names the package to share to, its app type and the text, which the share
		// test later finds in the send intent's EXTRA_TEXT.
		Bundle params = new Bundle();
		params.putString(NormeZoGeneralCons.INTENT_APP_PACKAGE_NAME_PARAM, "com.twitter.android");
		params.putInt(NormeZoGeneralCons.INTENT_APP_TYPE_PARAM, NormeZoGeneralCons.NormeZoAppType.TWITTER.getId());
		params.putString(NormeZoGeneralCons.INTENT_TEXT_TO_SHARE_PARAM, "Try it");
		Intent intent = NormeZo.generateIntentForPage(NormeZoEventTypes.TWITTER_CHANNEL, params);
		// The generated intent is built into the page here, since Robolectric does not launch
		// activities by itself.
		return Robolectric.buildActivity(NormeZoActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A missing view gives null, which the style table uses for options a style does not show.
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void opensInEachStyleWithItsTexts() {
		// Expected labels of options 1 to 3 for styles 1 to 4; null marks an option whose text
		// view the style lacks.
		String[][] options = {
				{"Share", "Leave feedback", "Remind me later"},
				{"Share", "Remind me later", null},
				{"Share", "Leave feedback", "Remind me later"},
				{"Tell them", "Not now", null}};
		for (int style = 1; style <= 4; style++) {
			// Set only before style 4, so styles 1 to 3 still expect the resource label Share.
			if (style == 4) {
				// a developer's text wins over the resource
				NormeZo.getConf().getUiConfByEventType(NormeZoEventTypes.TWITTER_CHANNEL).setOption1BtnText("Tell them");
			}
			NormeZoActivity page = open(style);
			assertEquals("Like this app?", text(page, R.id.normeZoMainHeaderTxt));
			assertEquals("Tell your friends about it", text(page, R.id.normeZoSecondaryHeaderTxt));
			assertEquals(options[style - 1][0], text(page, R.id.normeZoOption1BtnTxt));
			assertEquals(options[style - 1][1], text(page, R.id.normeZoOption2BtnTxt));
			assertEquals(options[style - 1][2], text(page, R.id.normeZoOption3BtnTxt));
			// Only style 2 is expected to have the separator view.
			assertEquals(style == 2 ? "or" : null, text(page, R.id.normeZoOptionsSeparatorTxt));
		}

		// the watermark opens the link of the shown style
		NormeZoActivity page = open(0);
		// open(0) does not reset the template, so this page still uses style 4 from the last loop
		// pass, which is why the link's utm_campaign is 4; utm_content carries the app name that
		// TestApp passes to init.
		page.findViewById(R.id.normeZoPoweredByWatermarkImg).performClick();
		Intent link = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString(), link.getDataString().contains("utm_campaign=4&utm_content=Test App"));

		// without a bundle the page shares to the channel's own app
		page = Robolectric.buildActivity(NormeZoActivity.class,
				NormeZo.generateIntentForPage(NormeZoEventTypes.TWITTER_CHANNEL)).setup().get();
		// With no bundle the page still comes up with its header.
		assertEquals("Like this app?", text(page, R.id.normeZoMainHeaderTxt));
	}

	@Test
	public void shareStartsTheTargetAppAndReportsPositive() throws Exception {
		// The target package must resolve, or the share would take the error path that
		// missingTargetAppReportsTheError checks.
		install("com.twitter.android");
		NormeZoActivity page = open(0);
		assertEquals("Share", text(page, R.id.normeZoOption1BtnTxt));
		page.findViewById(R.id.normeZoOption1BtnLayout).performClick();

		// The send goes through startActivityForResult, so it is read from the for-result queue
		// rather than getNextStartedActivity.
		Intent send = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android", send.getPackage());
		assertEquals("Try it", send.getStringExtra(Intent.EXTRA_TEXT));
		// The share is the first and only result reported in this test.
		assertEquals(NormeZoEventResult.POSITIVE, results.get(0));
	}

	@Test
	public void remindLaterLeaveFeedbackAndBackReportAndClose() {
		NormeZoActivity page = open(0);
		// In the template open(0) gives, option 2 postpones: the page finishes and POSTPONED
		// becomes the first result.
		page.findViewById(R.id.normeZoOption2BtnLayout).performClick();
		assertTrue(page.isFinishing());

		page = open(1);
		// In style 1 option 2 is Leave feedback: the page finishes and starts a chooser wrapping a
		// mailto intent to the configured support address.
		page.findViewById(R.id.normeZoOption2Btn).performClick();
		assertTrue(page.isFinishing());
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:" + NormeZo.getConf().getSupportEmail(), mail.getDataString());

		page = open(1);
		// The back key on a third page adds the last result, so the list order mirrors the order
		// of the three pages.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList(NormeZoEventResult.POSTPONED, NormeZoEventResult.FEEDBACK,
				NormeZoEventResult.DISMISSED_BY_BACK_BUTTON), results);
	}

	@Test
	public void missingTargetAppReportsTheError() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Registration gives the session state the saved event needs, and draining lets that work
		// finish before the page opens.
		NormeZo.register(host);
		SdkTestSupport.drainExecutors();
		// the event the page stands for, as the rule engine saves it before showing the page
		EventRecord.saveEvent(NormeZoEventTypes.TWITTER_CHANNEL, SdkContextHolder.getInstance().getSessionState(),
				7, new TypeKey(Activity.class), 0, true, null, 0, null, null);

		NormeZoActivity page = open(0);
		page.findViewById(R.id.normeZoOption1BtnLayout).performClick();
		assertTrue(page.isFinishing());
		// Nothing is started because no package answers the send: install was not called in this
		// test.
		assertNull(shadowOf(page).getNextStartedActivityForResult());
		// The error result is written on an SDK executor, so it is drained before counting.
		SdkTestSupport.drainExecutors();
		// result ERROR (4), sub-result ERROR_APP_PACKAGE_DOESNT_EXIST (2)
		assertEquals(1, SdkTestSupport.count("SELECT count(*) FROM TR3 WHERE a=4 AND d=4 AND k=2"));
	}

	@Test
	public void rtlAndTheDefaultTextColourReachThePage() {
		// RTL is set on the global conf and the colour on the channel's UI conf, both before the
		// page is built.
		NormeZo.getConf().setRtl(true);
		NormeZo.getConf().getUiConfByEventType(NormeZoEventTypes.TWITTER_CHANNEL).setDefaultTextColor(0xFF123456);
		NormeZoActivity page = open(1);
		assertEquals(View.LAYOUT_DIRECTION_RTL, page.findViewById(R.id.normeZoMainMsgLayout).getLayoutDirection());
		for (int id : new int[] { R.id.normeZoMainHeaderTxt, R.id.normeZoSecondaryHeaderTxt, R.id.normeZoOption1BtnTxt,
				R.id.normeZoOption2BtnTxt, R.id.normeZoOption3BtnTxt }) {
			// Each of the five text views, option 3 included, must carry the colour; style 1 shows
			// all three options.
			assertEquals(0xFF123456, ((TextView) page.findViewById(id)).getCurrentTextColor());
		}
	}
}
