package com.normezo.sdk;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.Map;

/**
 * Linked only after the Mixpanel class probe succeeded.
 */
final class MixpanelReporter {

	static void report(MixpanelAPI mixpanelAPI, String eventName, Map<String, String> props) {
		mixpanelAPI.track(eventName, props == null ? null : new JSONObject(props));
	}
}
