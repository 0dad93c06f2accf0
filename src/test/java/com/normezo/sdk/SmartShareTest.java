/*
 * Exercises the smart-share dialog and bar on a registered host activity, checking both what they
 * show and the TR18 rows each step leaves. openDialog asks the SDK for the dialog, takes the
 * intent the host started, builds the dialog from it and drains the executors so its opening rows
 * are written. Packages added with SharePageTest.install decide which channels appear; with none
 * the dialog shows its empty view. Dialog rows carry b='invite', the name given to
 * showSmartShareDialog, and m=1, bar rows carry b='content' and m=2, and d holds the state number
 * each assert expects.
 */
package com.normezo.sdk;

import static com.normezo.sdk.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 14 and 15: the smart-share dialog and bar, and the state rows (TR18) they leave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SmartShareTest {

	/**
	 * Link prefix the share texts are checked against; each test appends the suffix it expects.
	 */
	private static final String URL = "https://www.share-sdk.example/s?c=";

	private Activity host;

	@Before
	public void setUp() throws Exception {
		System.setProperty("normezo.server", "http://127.0.0.1:9/");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The registered host supplies the session that TR18 rows are written under and the
		// activity the dialog is started from.
		NormeZo.register(host);
		SdkTestSupport.drainExecutors();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("normezo.server");
		SdkTestSupport.reset();
	}

	private NormeZoSmartShareDialogActivity openDialog() throws Exception {
		NormeZo.showSmartShareDialog("invite", host);
		// The SDK starts the dialog from the host; Robolectric only queues that intent, so it is
		// taken here and built by hand.
		Intent intent = shadowOf(host).getNextStartedActivity();
		NormeZoSmartShareDialogActivity dialog = Robolectric.buildActivity(NormeZoSmartShareDialogActivity.class, intent).setup().get();
		SdkTestSupport.drainExecutors();
		return dialog;
	}

	private static long states(int state) {
		// The state is bound as a string because count takes only String arguments.
		return count("SELECT count(*) FROM TR18 WHERE b='invite' AND m=1 AND d=?", String.valueOf(state));
	}

	@Test
	public void dialogListsTheChannelsAndSharesTheChosenOne() throws Exception {
		SharePageTest.install("com.whatsapp");
		SharePageTest.install("com.twitter.android");
		NormeZoSmartShareDialogActivity dialog = openDialog();
		// Opening alone leaves two rows, one with state 0 and one with state 1.
		assertEquals(1, states(0));
		assertEquals(1, states(1));

		GridView grid = (GridView) dialog.findViewById(R.id.normeZoSmartShareDialogChannelsGrid);
		// Two installed packages give two channels, and the listing does not follow install order:
		// the package installed second sits at position 0.
		assertEquals(2, grid.getAdapter().getCount());
		View twitter = grid.getAdapter().getView(0, null, grid);
		assertEquals("Twitter", ((TextView) twitter.findViewById(R.id.smartShareDialogItemLabel)).getText().toString());
		assertEquals("Whatsapp", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.smartShareDialogItemLabel)).getText().toString());

		// Clicking position 0 sends to that package, closes the dialog and, once drained, leaves a
		// state 2 row naming the package in g.
		grid.performItemClick(twitter, 0, 0);
		Intent send = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.twitter.android", send.getPackage());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out #Test App for #Android " + URL + "4&t=1"));
		assertTrue(dialog.isFinishing());
		SdkTestSupport.drainExecutors();
		assertEquals(1, count("SELECT count(*) FROM TR18 WHERE d=2 AND g='com.twitter.android' AND h=4"));
	}

	@Test
	public void closeAndBackRecordTheirState() throws Exception {
		SharePageTest.install("com.twitter.android");
		NormeZoSmartShareDialogActivity dialog = openDialog();
		dialog.findViewById(R.id.normeZoSmartShareDialogExitBtnImg).performClick();
		assertTrue(dialog.isFinishing());

		dialog = openDialog();
		dialog.onBackPressed();
		assertTrue(dialog.isFinishing());
		SdkTestSupport.drainExecutors();
		assertEquals(1, states(4));
		// After draining, the exit button is expected as state 4 and the back key as state 3, one
		// row each.
		assertEquals(1, states(3));
	}

	@Test
	public void noChannelShowsTheNoChannelsView() throws Exception {
		// No package is installed in this test, so the dialog has no channel to list.
		NormeZo.getConf().setRtl(true);
		NormeZoSmartShareDialogActivity dialog = openDialog();
		assertEquals(View.LAYOUT_DIRECTION_RTL, dialog.findViewById(R.id.normeZoSmartShareDialogContainer).getLayoutDirection());
		assertEquals("No app to share with", ((TextView) dialog.findViewById(R.id.normeZoSmartShareDialogMainHeaderTxt)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.normeZoSmartShareDialogChannelsGrid).getVisibility());
		// The empty case leaves a state 7 row.
		assertEquals(1, states(7));
	}

	@Test
	public void barStateRecordsTheChoiceAndGivesTheText() throws Exception {
		SharePageTest.install("com.twitter.android");
		// The bar is shown over the host's content view; its opening row is expected with
		// b='content', m=2 and d=1.
		NormeZoSmartShareControlState state = NormeZo.showSmartShareBarShow(host.findViewById(android.R.id.content), host);
		assertNotNull(state);
		SdkTestSupport.drainExecutors();
		assertEquals(1, count("SELECT count(*) FROM TR18 WHERE b='content' AND m=2 AND d=1"));

		// the server's items, one with its own hashtags
		NormeZo.getConf().setSmartShareConfiguration(new JSONObject("{\"A\":[{\"A\":4,\"B\":1,\"E\":[\"com.twitter.android\"],\"H\":[3,7]}]}"));
		// The first item of the replaced configuration is passed as the chosen channel; the
		// returned text's link ends in t=2, where the dialog's text had t=1.
		String text = state.onChannelSelected(NormeZo.getConf().getSmartShareConfiguration().getItems()[0]);
		assertTrue(text, text.contains(URL + "4&t=2"));
		state.onViewAllShareChannelsSelected("home-[DIALOG]");
		SdkTestSupport.drainExecutors();
		// Choosing the item leaves a state 2 row whose l holds the item's H list joined by commas,
		// and the view-all call leaves a state 8 row with its argument in o.
		assertEquals(1, count("SELECT count(*) FROM TR18 WHERE b='content' AND d=2 AND h=4 AND l='3,7'"));
		assertEquals(1, count("SELECT count(*) FROM TR18 WHERE b='content' AND d=8 AND o='home-[DIALOG]'"));
	}
}
