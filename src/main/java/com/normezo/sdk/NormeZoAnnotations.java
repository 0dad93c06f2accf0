package com.normezo.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations an activity carries to opt out of the SDK's page records or of its rule events.
 */
public final class NormeZoAnnotations {

	/**
	 * No page rows and no window hooks on an activity that carries it.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface NormeZoDontCollectAnalyticsOnListener {
	}

	/**
	 * No rule fires while an activity that carries it is shown.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface NormeZoDontInvokeEventsForListener {
	}
}
