package com.normezo.sdk;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

import java.util.Map;

/**
 * Linked only after the Google Analytics class probe succeeded. The event goes out in the NORMEZO
 * category with the event name as its action and the parameters, as JSON, as its label.
 */
final class GoogleAnalyticsReporter {

	static void report(Tracker tracker, String eventName, Map<String, String> props) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(NormeZoGeneralCons.NORMEZO_3RD_PARTY_ANALYTICS_GOOGLE_ANALYTICS_CATEGORY_NAME)
				.setAction(eventName);
		if (props != null && !props.isEmpty()) {
			builder.setLabel(new JSONObject(props).toString());
		}
		tracker.send(builder.build());
	}
}
