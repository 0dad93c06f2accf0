/*
 * Exposes the SDK as static methods that mostly forward to the SdkContextHolder singleton. init
 * passes in the app's identity and context, the register and unRegister calls handle activity and
 * fragment lifecycle, and the report calls cover custom events, event results and in-app
 * purchases. Each lifecycle call takes a wall-clock start time and hands it to
 * NormeZoLogger.logTime when logging is enabled. Share text and URLs are set as dynamic tags at
 * app (global) or fragment (local) level.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventSubResult;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventResult;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Static public entry points. Each one delegates to the SdkContextHolder singleton.
 */
public final class NormeZo {
	/**
	 * Hands the credentials, the app name and the weakly held application context to the holder in
	 * one call.
	 */
	public static void init(String appId, String appKey,WeakReference<Context> applicationContext,
			String appName) {
		
		// The start time is taken even when logging is off, but it is only used if NormeZoLogger
		// is enabled.
		long start = System.currentTimeMillis();
		
		SdkContextHolder.getInstance().init(appId, appKey,applicationContext,
				appName);
		
		if (NormeZoLogger.enabled())
			NormeZoLogger.logTime("init",start);
	}

	/**
	 * The timing label is built from the activity's runtime class name, so a MainActivity call
	 * logs under its fully qualified name plus " register". getClass() is evaluated only after
	 * registerActivity returns, and only when logging is enabled.
	 */
	public static void register(Activity activity) {

		long start = System.currentTimeMillis();
		
		SdkContextHolder.getInstance().registerActivity(activity);
		
		if (NormeZoLogger.enabled())
			NormeZoLogger.logTime(activity.getClass().getName() + " register",start);
	}

	/**
	 * Mirrors register: the same timing pattern, but it calls unregisterActivity and uses an "
	 * unRegister" label suffix.
	 */
	public static void unRegister(Activity activity) {
		
		long start = System.currentTimeMillis();
		
		SdkContextHolder.getInstance().unregisterActivity(activity);
		
		if (NormeZoLogger.enabled())
			NormeZoLogger.logTime(activity.getClass().getName() + " unRegister",start);
	}

	/**
	 * The overloads that take an Activity go to the holder's ForActivity methods, which tie the
	 * event to that activity. The overloads without one go to reportCustomEventResult and
	 * reportCustomEvent.
	 */
	public static void reportCustomEvent(String eventName,
			NormeZoCustomEventResult customEventResult, Activity ocurredInContext) {
		SdkContextHolder.getInstance().reportCustomEventResultForActivity(eventName, customEventResult,ocurredInContext);
	}
	
	public static void reportCustomEvent(NormeZoCustomEventType customEventType,Activity ocurredInContext) {
		SdkContextHolder.getInstance().reportCustomEventForActivity(customEventType,ocurredInContext);
	}	

	public static void reportCustomEvent(String eventName,
			NormeZoCustomEventResult customEventResult) {
		SdkContextHolder.getInstance().reportCustomEventResult(eventName, customEventResult);
	}
	
	public static void reportCustomEvent(NormeZoCustomEventType customEventType) {
		SdkContextHolder.getInstance().reportCustomEvent(customEventType);
	}

	/**
	 * The three reportEventResult overloads reach three different holder methods. A sub-result
	 * routes to reportEventResultInternal and metadata routes to reportEventResultWithMetadata, so
	 * the overloads do not chain into one another.
	 */
	public static void reportEventResult(NormeZoEventTypes eventType,
			NormeZoEventResult eventResult) {
		SdkContextHolder.getInstance().reportEventResult(eventType, eventResult);
	}
	
	public static void reportEventResult(NormeZoEventTypes eventType,
			NormeZoEventResult eventResult, NormeZoEventSubResult eventSubResult) {
		SdkContextHolder.getInstance().reportEventResultInternal(eventType, eventResult, eventSubResult);
	}
	
	public static void reportEventResult(NormeZoEventTypes eventType,
			NormeZoEventResult eventResult, NormeZoEventSubResult eventSubResult, String metadata) {
		SdkContextHolder.getInstance().reportEventResultWithMetadata(eventType, eventResult, eventSubResult, metadata);
	}
	
	/**
	 * Timing is logged under the fragment's class name. This call is needed when a
	 * NormeZoFragment appears inside an activity.
	 */
	public static void registerFragment(NormeZoFragment fragmentPage, Activity fragmentActivity) {	
		long start = System.currentTimeMillis();
		
		SdkContextHolder.getInstance().registerFragment(fragmentPage, fragmentActivity);
		
		if (NormeZoLogger.enabled())
			NormeZoLogger.logTime(fragmentPage.getClass().getName() + " registerFragment",start);
		
	}
	
	/**
	 * Uses the same timing pattern as registerFragment, labelled with the fragment's class name
	 * plus " unRegisterFragment".
	 */
	public static void unRegisterFragment(NormeZoFragment fragmentPage, Activity fragmentActivity) {
		
		long start = System.currentTimeMillis();
		
		SdkContextHolder.getInstance().unregisterFragment(fragmentPage, fragmentActivity);
		
		if (NormeZoLogger.enabled())
			NormeZoLogger.logTime(fragmentPage.getClass().getName() + " unRegisterFragment",start);
	}	
	
	/**
	 * Delegates to getConfiguration.
	 */
	public static NormeZoConfiguration getConf() {
		return SdkContextHolder.getInstance().getConfiguration();
	}
	
	
	/**
	 * There are two purchase paths: this one takes the purchase fields separately and calls
	 * reportInAppBillingEvent, while the JSONObject overload passes the raw purchase data to
	 * reportInAppPurchase.
	 */
	public static void reportInAppBilling(String productSKU, String purchaseType, long purchaseTimestamp, int purchaseState, String productPrice) {        
		SdkContextHolder.getInstance().reportInAppBillingEvent(productSKU, purchaseType, purchaseTimestamp, purchaseState, productPrice);
	}			
	
	public static void reportInAppBilling(JSONObject purchaseData, String purchaseType, String productPrice) {
		
		SdkContextHolder.getInstance().reportInAppPurchase(purchaseData, purchaseType, productPrice);
	}
	
	/**
	 * Passes null params to createEventIntent, so it behaves exactly as the Bundle overload called
	 * with null.
	 */
	public static Intent generateIntentForPage(NormeZoEventTypes eventType) {
		return SdkContextHolder.getInstance().createEventIntent(eventType, null);
	}
	
	public static Intent generateIntentForPage(NormeZoEventTypes eventType, Bundle params) {
		return SdkContextHolder.getInstance().createEventIntent(eventType, params);
	}

	
	public static String version() {
		return SdkContextHolder.getInstance().getVersionString();
	}

	/**
	 * Builds the intent through ShareUtils.buildMarketIntent without touching SdkContextHolder.
	 */
	public static Intent generateGooglePlayIntent() {
		
		return ShareUtils.buildMarketIntent();
	}

    public static String showSmartShareDialog(String userDialogId, Context contextToOpenTheActivity) {
    	return SdkContextHolder.getInstance().showSmartShareDialog(userDialogId, contextToOpenTheActivity);
    }
    
    public static NormeZoSmartShareControlState showSmartShareBarShow(View smartShareBarView, Context context) {
    	return SdkContextHolder.getInstance().showSmartShareBar(smartShareBarView, context);
    }
 
    /**
     * Returns the reporter's own singleton rather than going through SdkContextHolder; its
     * backends are configured on that object.
     */
    public static NormeZo3rdPartyAnalyticsReporter get3rdPartyAnalyticsReporter() {
    	return NormeZo3rdPartyAnalyticsReporter.getInstance();
    }   
    
    /**
     * Global tags go to the holder through setAppDynamicTag, and local ones go through
     * setFragmentDynamicTag.
     */
    public static void addGlobalMessageTagValue(String tagName, String tagValue) {
    	SdkContextHolder.getInstance().setAppDynamicTag(tagName, tagValue);
    }
    
    public static void addLocalMessageTagValue(String tagName, String tagValue) {
    	SdkContextHolder.getInstance().setFragmentDynamicTag(tagName, tagValue);
    }   
    
    /**
     * The share URL is stored as a dynamic tag named "[url]", so addGlobalUrlToShare(u) equals
     * addGlobalMessageTagValue("[url]", u), and the local variant matches addLocalMessageTagValue
     * in the same way.
     */
    public static void addGlobalUrlToShare(String url) {
    	SdkContextHolder.getInstance().setAppDynamicTag("[url]", url);
    }
    
    public static void addLocalUrlToShare(String url) {
		SdkContextHolder.getInstance().setFragmentDynamicTag("[url]", url);
    }
  
    
}
