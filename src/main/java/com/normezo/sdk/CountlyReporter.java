package com.normezo.sdk;

import ly.count.android.sdk.Countly;

import java.util.HashMap;
import java.util.Map;

/**
 * Linked only after the Countly class probe succeeded.
 */
final class CountlyReporter {

	static void report(String eventName, Map<String, String> data) {
		Countly.sharedInstance().events().recordEvent(eventName,
				data == null ? null : new HashMap<String, Object>(data));
	}
}
