package com.normezo.sdk;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Linked only after the Flurry class probe succeeded.
 */
final class FlurryReporter {

	static void report(String eventName, Map<String, String> data) {
		FlurryAgent.logEvent(eventName, data);
	}
}
