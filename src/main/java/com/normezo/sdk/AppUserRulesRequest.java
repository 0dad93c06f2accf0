/*
 * Assembles the parameter map for a request to the "json/reply/AppUserRulesRequest/" path. It
 * gathers SDK keys, OS and build fields, time zone, display size, active network type, values from
 * the oldest stored session record, the app version name, the current session's id and sequence,
 * and brightness and battery readings. Optional sections run in their own try blocks, so a failure
 * there only drops their keys. Any other exception skips setParams, and the request then has no
 * parameters.
 */
package com.normezo.sdk;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

final class AppUserRulesRequest extends ApiRequest {
	
	AppUserRulesRequest(final long token, final String udid, final Context context, final String language, final SessionState session) {
		super((byte)1, "mapi.service.example/", "json/reply/AppUserRulesRequest/");
		
		try {
			Map<String,Object> params = new HashMap<String,Object>();
			
			params.put("AppKey", SdkContextHolder.getInstance().getAuthKey());
			params.put("OSVersion", Integer.valueOf(Build.VERSION.SDK_INT));
			params.put("OSPlatform", Integer.valueOf(1));
			// A token of -1 means none, so the "Token" key is left out rather than sent as -1.
			if(token != -1L) {
				params.put("Token", Long.valueOf(token));
			}
			params.put("UDID", udid);
			params.put("Model", Build.MODEL);
			params.put("DeviceName", Build.MANUFACTURER);
			params.put("TimeZone", TimeZone.getDefault().getID());
			// getRawOffset ignores daylight saving, so this value stays the same all year for a
			// given zone.
			params.put("AC", ShareUtils.millisToHours(TimeZone.getDefault().getRawOffset()));
			
			// If the window service or display lookup throws, the error is logged and the three
			// display keys are simply absent.
			try {
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				
				params.put("DPIType", Integer.valueOf(metrics.densityDpi));
				params.put("ResHeight", Integer.valueOf(metrics.heightPixels));
				params.put("ResWidth", Integer.valueOf(metrics.widthPixels));
			}
			catch(Throwable e) {
				NormeZoLogger.innerErrorLog(e);
			}
			
			params.put("AppID", SdkContextHolder.getInstance().getApiKey());
			params.put("Locale", language);
			
			params.put("A", Build.BRAND);
			params.put("B", Build.DEVICE);
			params.put("C", Build.PRODUCT);
			params.put("D", Build.TYPE);
			params.put("E", Build.BOARD);
			
			params.put("SDKVersion", "1.0.28");
			
			try {
				// The context reference and its target are both checked, so "F" is added only when
				// a live context yields an active network.
				if((SdkContextHolder.getInstance().getContextRef() != null) && (SdkContextHolder.getInstance().getContextRef().get() != null)) {
					NetworkInfo info = NetworkUtils.getActiveNetworkInfo(SdkContextHolder.getInstance().getContextRef().get());
					if(info != null) {
						params.put("F", info.getTypeName());
					}
				}
			}
			catch(Throwable e) {
				NormeZoLogger.innerErrorLog(e);
			}
			
			// These keys come from the oldest session record only when it loaded; a zero send time
			// or a missing profile leaves its key out.
			SessionRecord sessionRecord = SessionRecord.loadOldest();
			if((sessionRecord != null) && sessionRecord.isLoaded()) {
				if(sessionRecord.getSentAt() != 0) {
					params.put("G", Long.valueOf(sessionRecord.getSentAt()));
				}
				if(sessionRecord.getProfile() != null) {
					params.put("AD", ShareUtils.identityString(sessionRecord.getProfile().getAdId()));
				}
			}
			
			final String version = ShareUtils.getAppVersionName();
			if(!TextUtils.isEmpty(version)) {
				params.put("H", version);
			}
			
			this.putSessionInfo(session, params);
			
			this.putDeviceSensorInfo(params);
			
			if(NormeZoLogger.enabled()) {
				// the app key is kept out of the log
				Map<String,Object> loggedParams = new HashMap<String,Object>(params);
				loggedParams.remove("AppKey");
				NormeZoLogger.d(this.getClass().getName() + "-" + loggedParams.toString());
			}
			
			super.setParams(params);
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}
	
	/**
	 * Nothing is added for a null session, and a failure after "I" is stored leaves "J" missing.
	 */
	private void putSessionInfo(final SessionState sessionState, Map<String,Object> params) {
		if(sessionState != null) {
			try {
				params.put("I", sessionState.getSessionId());
				params.put("J", sessionState.getSequence());
			}
			catch(Throwable e) {
				NormeZoLogger.innerErrorLog(e);
			}
		}
	}
	
	/**
	 * Brightness and battery readings go in as nested JSON objects under "AB" and "AA". Both share
	 * one try block, so an exception while reading brightness also skips the battery values.
	 */
	private void putDeviceSensorInfo(Map<String,Object> params) {
		try {
			DeviceSensors.BrightnessInfo brightInfo = DeviceSensors.getBrightnessInfo(SdkContextHolder.getInstance().getContextRef());
			if(brightInfo != null) {
				JSONObject json = new JSONObject();
				json.put("B", Float.valueOf(brightInfo.getBrightness()));
				json.put("A", Integer.valueOf(brightInfo.getMode()));
				
				params.put("AB", json);
			}

			DeviceSensors.BatteryInfo batInfo = DeviceSensors.getBatteryInfo(SdkContextHolder.getInstance().getContextRef());
			if(batInfo != null) {
				JSONObject json = new JSONObject();
				json.put("C", Integer.valueOf(batInfo.getPlugged()));
				json.put("A", Float.valueOf(batInfo.getLevel()));
				json.put("B", Integer.valueOf(batInfo.getStatus()));
				
				params.put("AA", json);
			}
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}
}
