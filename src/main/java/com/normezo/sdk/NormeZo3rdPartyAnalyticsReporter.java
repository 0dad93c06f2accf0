/*
 * Sends each event to up to four third-party analytics SDKs through one eagerly created singleton.
 * Flurry and Countly are gated by boolean flags, while Mixpanel and Google Analytics are gated by
 * a non-null client object set through the setters. All four start off, so reportEvent does
 * nothing until they are configured. Each backend also needs its SDK class to be loadable, which
 * Class.forName checks at report time. Every backend call runs in its own try block that logs any
 * Throwable, so one failing or absent SDK does not stop the others.
 */
package com.normezo.sdk;

import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Map;

public final class NormeZo3rdPartyAnalyticsReporter {

	private boolean flurryAnalyticsEnabled = false;

	private boolean countlyAnalyticsEnabled = false;

	private MixpanelAPI mixpanelAPI = null;

	private Tracker googleAnalyticsTracker = null;

	private static NormeZo3rdPartyAnalyticsReporter instance = new NormeZo3rdPartyAnalyticsReporter();

	public static NormeZo3rdPartyAnalyticsReporter getInstance() {

		return instance;
	}

	public void setFlurryAnalyticsEnabled(boolean flurryAnalyticsEnabled) {
		this.flurryAnalyticsEnabled = flurryAnalyticsEnabled;
	}

	public void setMixpanelAPI(MixpanelAPI mixpanelAPI) {
		this.mixpanelAPI = mixpanelAPI;
	}

	public void setCountlyAnalyticsEnabled(boolean countlyAnalyticsEnabled) {
		this.countlyAnalyticsEnabled = countlyAnalyticsEnabled;
	}

	public void setGoogleAnalyticsTracker(Tracker googleAnalyticsTracker) {
		this.googleAnalyticsTracker = googleAnalyticsTracker;
	}

	/**
	 * Backends are called in a fixed order (Flurry, Mixpanel, Countly, Google Analytics), all with
	 * the same name and map.
	 */
	public void reportEvent(String eventName, Map<String, String> eventParams) {
		reportToFlurry(
				eventName, eventParams);
		reportToMixPanel(
				eventName, eventParams);
		reportToCountly(
				eventName, eventParams);
		reportToGoogleAnalytics(
				eventName, eventParams);
	}

	private void reportToFlurry(String eventName, Map<String, String> data) {
		try {
			// The flag is tested first, so the class lookup runs only for enabled backends.
			// Catching Throwable also covers NoClassDefFoundError when the SDK is missing at
			// runtime.
			if (this.flurryAnalyticsEnabled && this.hasFlurry()) {
				FlurryReporter.report(eventName, data);
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	private void reportToCountly(String eventName, Map<String, String> data) {
		try {
			if (this.countlyAnalyticsEnabled && this.hasCountly()) {
				CountlyReporter.report(eventName, data);
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	private void reportToMixPanel(String eventName, Map<String, String> props) {
		try {
			if (this.mixpanelAPI != null && this.hasMixPanel()) {
				MixpanelReporter.report(this.mixpanelAPI, eventName, props);
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}

	private void reportToGoogleAnalytics(String eventName,
			Map<String, String> props) {
		try {
			if (this.googleAnalyticsTracker != null
					&& this.hasGoogleAnalytics()) {
				GoogleAnalyticsReporter.report(
						this.googleAnalyticsTracker, eventName, props);
			}
		} catch (Throwable t) {
			NormeZoLogger.innerErrorLog(t);
		}
	}
	
	/**
	 * Each has check repeats the Class.forName lookup on every call and returns false on any
	 * Throwable, for example a ClassNotFoundException when the library is not packaged.
	 */
	private boolean hasGoogleAnalytics() {
		boolean hasGoogleAnalyticsClass = false;
		try {
			Class.forName("com.google.android.gms.analytics.Tracker");
			hasGoogleAnalyticsClass = true;
		} catch (final Throwable e) {
		}
		return hasGoogleAnalyticsClass;
	}

	private boolean hasFlurry() {
		boolean hasFlurryClass = false;
		try {
			Class.forName("com.flurry.android.FlurryAgent");
			hasFlurryClass = true;
		} catch (final Throwable e) {
		}
		return hasFlurryClass;
	}

	private boolean hasMixPanel() {
		boolean hasMixPanelClass = false;
		try {
			Class.forName("com.mixpanel.android.mpmetrics.MixpanelAPI");
			hasMixPanelClass = true;
		} catch (final Throwable e) {
		}
		return hasMixPanelClass;
	}

	private boolean hasCountly() {
		boolean hasCountlyClass = false;
		try {
			Class.forName("ly.count.android.sdk.Countly");
			hasCountlyClass = true;
		} catch (final Throwable e) {
		}
		return hasCountlyClass;
	}

}
