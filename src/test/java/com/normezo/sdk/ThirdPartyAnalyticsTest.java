/*
 * Checks that NormeZo3rdPartyAnalyticsReporter hands an event to each analytics library that has
 * been switched on or given an instance, and to none while nothing is set. Two shadows append one
 * line per event to the shared received list, one for Flurry's logEvent and one for the Tracker's
 * send, while the Countly and Mixpanel events are read from the preferences and database those
 * libraries write. The second test opens share pages and checks the impression and click events
 * they hand on. tearDown switches every library off and clears received, so each test starts from
 * the nothing-set case.
 */
package com.normezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.normezo.R;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Job 16: an event reported through get3rdPartyAnalyticsReporter() reaches each library that is
 * set. Mixpanel and Countly run for real and are read back from their own stores; Flurry keeps
 * its events to itself and Google Analytics cannot start without Play services, so their entry
 * points are shadowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, shadows = { ThirdPartyAnalyticsTest.ShadowFlurryAgent.class,
		ThirdPartyAnalyticsTest.ShadowTracker.class }, instrumentedPackages = { "com.flurry.android",
		"com.google.android.gms.analytics" })
public class ThirdPartyAnalyticsTest {

	// Static because the shadow methods are called by Robolectric and cannot reach a test
	// instance; tearDown empties it.
	static final List<String> received = new ArrayList<String>();

	private static final String EVENT = NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_CLICK_EVENT_NAME;

	// A single entry, so the map prints the same way whether or not it is sorted, and the Flurry
	// line matches its plain string form.
	private static final Map<String, String> PARAMS = Collections.singletonMap(
			NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE_PARAM_NAME, "TWITTER");

	@Implements(FlurryAgent.class)
	public static class ShadowFlurryAgent {
		@Implementation
		public static FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
			// The TreeMap sorts parameters by key, so the recorded line is stable when several are
			// passed, as the share page does.
			received.add("flurry " + name + new TreeMap<String, String>(params));
			return FlurryEventRecordStatus.kFlurryEventRecorded;
		}
	}

	@Implements(Tracker.class)
	public static class ShadowTracker {
		@Implementation
		public void send(Map<String, String> hit) {
			// Only the category, action and label fields of the hit are kept; the test expects
			// NORMEZO, the event name and the parameters as JSON.
			received.add("ga " + hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el"));
		}
	}

	@After
	public void tearDown() throws Exception {
		NormeZo3rdPartyAnalyticsReporter reporter = NormeZo.get3rdPartyAnalyticsReporter();
		// Every library is switched off so the next test starts with nothing set.
		reporter.setFlurryAnalyticsEnabled(false);
		reporter.setCountlyAnalyticsEnabled(false);
		reporter.setMixpanelAPI(null);
		reporter.setGoogleAnalyticsTracker(null);
		received.clear();
		SdkTestSupport.reset();
	}

	@Test
	public void eventReachesEachLibraryThatIsSet() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		NormeZo3rdPartyAnalyticsReporter reporter = NormeZo.get3rdPartyAnalyticsReporter();
		// nothing set: nothing handed on
		reporter.reportEvent(EVENT, PARAMS);
		assertEquals(0, received.size());

		// Countly is initialised before the reporter is told to use it.
		startCountly(app);
		reporter.setFlurryAnalyticsEnabled(true);
		reporter.setCountlyAnalyticsEnabled(true);
		reporter.setMixpanelAPI(MixpanelAPI.getInstance(app, "mixpanel-token", false));
		// Built through Robolectric so its send goes to ShadowTracker.
		reporter.setGoogleAnalyticsTracker(Shadow.newInstanceOf(Tracker.class));
		reporter.reportEvent(EVENT, PARAMS);

		// Flurry's line comes first and the Tracker's second, so each sits at a fixed index in
		// received.
		assertEquals("flurry " + EVENT + PARAMS, received.get(0));
		assertEquals("ga NORMEZO " + EVENT + " {\"NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE\":\"TWITTER\"}", received.get(1));
		// Countly's queued events are read from its preferences straight after reporting, with no
		// wait.
		String countly = app.getSharedPreferences("COUNTLY_STORE", 0).getString("EVENTS", "");
		assertTrue(countly, countly.contains("\"key\":\"" + EVENT + "\"")
				&& countly.contains("\"segmentation\":{\"NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE\":\"TWITTER\"}"));
		// Mixpanel's database is polled until exactly one event row matches both the event name
		// and the parameter.
		SdkTestSupport.waitFor("the Mixpanel event", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				SQLiteDatabase db = null;
				try {
					db = SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").getPath(), null,
							SQLiteDatabase.OPEN_READONLY);
					return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM events WHERE data LIKE ? AND data LIKE ?",
							new String[] { "%\"event\":\"" + EVENT + "\"%", "%\"NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE\":\"TWITTER\"%" }) == 1;
				} catch (SQLiteException notYetCreated) {
					// The database or its table may not exist before Mixpanel's first write, so an
					// open or query error just means keep waiting.
					return false;
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		});
	}

	@Test
	public void sharePageHandsItsImpressionAndClicks() throws Exception {
		// nothing set: nothing handed on
		SharePageTest.open(1).findViewById(R.id.normeZoOption3Btn).performClick();
		// With nothing set, clicking option 3 hands on nothing, not even the page's impression.
		assertEquals(0, received.size());

		NormeZo.get3rdPartyAnalyticsReporter().setFlurryAnalyticsEnabled(true);
		NormeZo.get3rdPartyAnalyticsReporter().setGoogleAnalyticsTracker(Shadow.newInstanceOf(Tracker.class));
		// Two style 1 pages, clicked on option 1 and then option 2, each hand an impression and a
		// click to both Flurry and the Tracker: four lines each, eight in all.
		SharePageTest.open(1).findViewById(R.id.normeZoOption1Btn).performClick();
		SharePageTest.open(1).findViewById(R.id.normeZoOption2Btn).performClick();

		String channel = NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_CHANNEL_TYPE_PARAM_NAME + "=TWITTER_CHANNEL";
		String impression = "flurry " + NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_IMPRESSION_EVENT_NAME + "{" + channel + "}";
		// Only Flurry's lines are compared, since they carry the parameters as a sorted printed
		// map.
		List<String> flurry = new ArrayList<String>();
		for (String event : received) {
			if (event.startsWith("flurry ")) {
				flurry.add(event);
			}
		}
		// The option 2 click adds the feedback type parameter with the value NONE next to the
		// channel one.
		assertEquals(Arrays.asList(impression, "flurry " + EVENT + "{" + channel + "}", impression, "flurry " + EVENT + "{" + channel + ", "
				+ NormeZoGeneralCons.NORMEZO_INAPP_MESSAGE_FEEDBACK_TYPE_PARAM_NAME + "=NONE}"), flurry);
		assertEquals(8, received.size());
	}

	/**
	 * Countly asks androidx's process lifecycle, which is not on the class path, unless a
	 * lifecycle observer is given in its config.
	 */
	private static void startCountly(Application app) throws Exception {
		// The closed local port keeps Countly from reaching any real server.
		CountlyConfig config = new CountlyConfig(app, "countly-key", "http://127.0.0.1:9");
		Field observer = CountlyConfig.class.getDeclaredField("lifecycleObserver");
		observer.setAccessible(true);
		// The config's lifecycleObserver field is set by reflection to a proxy of its own
		// interface that answers every call with FALSE.
		observer.set(config, Proxy.newProxyInstance(observer.getType().getClassLoader(),
				new Class<?>[] { observer.getType() }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return Boolean.FALSE;
					}
				}));
		Countly.sharedInstance().init(config);
	}
}
