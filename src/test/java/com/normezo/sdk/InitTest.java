/*
 * Tests NormeZo.init, NormeZo.version and NormeZo.generateGooglePlayIntent under Robolectric, with
 * TestApp as the application. The first test calls no init itself, so the database and the app
 * name it checks come from the application's start-up. failInit resets the SDK and calls init
 * again with one requirement broken. It then checks the error log, and checks that register, the
 * SDK's own logger and the database stay inactive afterwards.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;

/**
 * Jobs 1, 12 and 13: starting the SDK (and refusing to when the app is not set up for it), the
 * version and the market link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InitTest {

	@After
	public void tearDown() throws Exception {
		SdkTestSupport.reset();
	}

	@Test
	public void initOpensTheDatabaseAndSetsTheAppName() {
		// A TR9 entry in sqlite_master shows that the database was opened and its tables were
		// created.
		assertEquals(1, SdkTestSupport.count("SELECT count(*) FROM sqlite_master WHERE name='TR9'"));
		assertEquals("Test App", NormeZo.getConf().getAppName());
	}

	@Test
	public void initFailureIsLoggedAndLaterCallsAreRefused() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pkg = app.getPackageName();
		// The mutable PackageInfo lets the test change the package's requested permissions in
		// place; the original array is saved and restored before the last case.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// An empty app id must fail with a message naming the API KEY, and an empty key with one
		// naming the AUTH KEY.
		failInit("", TestApp.APP_KEY, activity, "API KEY");
		failInit(TestApp.APP_ID, "", activity, "AUTH KEY");

		String[] permissions = info.requestedPermissions;
		// Requesting INTERNET alone makes init fail over the missing ACCESS_NETWORK_STATE
		// permission.
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		failInit(TestApp.APP_ID, TestApp.APP_KEY, activity, "ACCESS_NETWORK_STATE");

		info.requestedPermissions = permissions;
		// With the permissions restored, the removed NormeZoActivity entry is the only requirement
		// left broken.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(pkg, "com.normezo.view.base.NormeZoActivity"));
		failInit(TestApp.APP_ID, TestApp.APP_KEY, activity, "NormeZoActivity");
	}

	private static void failInit(String appId, String appKey, Activity activity, String reason) throws Exception {
		// Resetting first and clearing the log make each case start from an SDK that is not
		// initialised, with only this attempt's log entries.
		SdkTestSupport.reset();
		ShadowLog.clear();
		NormeZo.init(appId, appKey, new WeakReference<Context>(RuntimeEnvironment.getApplication()), "Test App");
		assertTrue(reason, loggedError(reason));

		// After the failed init, register must start no session, and no database instance may
		// exist.
		NormeZo.register(activity);
		// the SDK's own error log has nowhere to go and stays silent
		NormeZoLogger.innerErrorLog("after", new IllegalStateException());
		assertFalse(SdkContextHolder.getInstance().isSessionActive());
		assertNull(NormeZoDatabase.getInstance());
	}

	private static boolean loggedError(String text) {
		// Matches only an ERROR entry under the NormeZoLogger tag whose message starts with
		// "Failed to initialize" and whose throwable's message contains the given text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NormeZoLogger")) {
			if (item.type == android.util.Log.ERROR && item.msg.startsWith("Failed to initialize")
					&& item.throwable.getMessage().contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void versionIsTheReleaseString() {
		assertEquals("NormeZo - Release version: 1.0.28", NormeZo.version());
	}

	@Test
	public void googlePlayIntentOpensTheAppsStorePage() {
		Application app = RuntimeEnvironment.getApplication();
		// Before any activity resolves the market intent, no intent is returned.
		assertNull(NormeZo.generateGooglePlayIntent());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.Store";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

		Intent intent = NormeZo.generateGooglePlayIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(market.getData(), intent.getData());
	}
}
