package com.normezo.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Upload of one session's recorded data: the keys of the caller, the session, and one array (or
 * object) per category in data. Any failure is logged and leaves the params unset.
 */
final class AppUserReportRequest extends ApiRequest {

	AppUserReportRequest(final String udid, final SessionState session, final Map<String,Object> data) {
		super((byte)1, "mapi.service.example/", "json/reply/AppUserReportRequest/");

		try {
			Map<String,Object> params = new HashMap<String,Object>(data);

			params.put("AppKey", SdkContextHolder.getInstance().getAuthKey());
			params.put("AppID", SdkContextHolder.getInstance().getApiKey());
			params.put("UDID", udid);
			params.put("SDKVersion", "1.0.28");

			JSONObject json = new JSONObject();
			json.put("Id", session.getSessionId());
			json.put("Seq", session.getSequence());
			json.put("Start", session.getStartTime());
			json.put("End", session.getEndTime());
			json.put("Duration", session.getActiveDuration());
			json.put("Version", session.getSdkVersion());
			params.put("Session", json);

			super.setParams(params);
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
	}
}
