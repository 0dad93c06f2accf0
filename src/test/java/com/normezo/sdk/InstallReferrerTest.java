/*
 * Checks that an INSTALL_REFERRER broadcast reaches CampaignReceiver only when the receiver is
 * declared under the app's own package. declare adds the receiver and an intent filter for the
 * action to the shadow package manager, and the static received field carries the delivered intent
 * back to the test.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Job 19: the INSTALL_REFERRER broadcast is handed on to the app's other receivers for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InstallReferrerTest {

	private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";

	/**
	 * Kept static because the receiver instance that handles the broadcast is not one the test
	 * holds; tearDown clears it so one test's intent cannot satisfy another's assert.
	 */
	static Intent received;

	public static class CampaignReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			received = intent;
		}
	}

	@After
	public void tearDown() throws Exception {
		received = null;
		SdkTestSupport.reset();
	}

	private static void declare(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName receiver = new ComponentName(pkg, CampaignReceiver.class.getName());
		pm.addReceiverIfNotPresent(receiver);
		pm.addIntentFilterForReceiver(receiver, new IntentFilter(REFERRER));
	}

	@Test
	public void referrerIsHandedOnToTheAppsOtherReceivers() {
		Application app = RuntimeEnvironment.getApplication();
		Intent referrer = new Intent(REFERRER).putExtra("referrer", "utm_source=test");

		// a receiver of another app is left alone
		declare("com.other.app");
		app.sendBroadcast(referrer);
		// Idling the main looper runs the pending delivery, so the assert sees its outcome.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(received);

		// Once the receiver is declared for the app's package, the same broadcast arrives with its
		// referrer extra intact.
		declare(app.getPackageName());
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=test", received.getStringExtra("referrer"));
	}
}
