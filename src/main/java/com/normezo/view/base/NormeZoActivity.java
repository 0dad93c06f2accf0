/*
 * Shows one rule page, chosen by an event type carried in the launching intent, and passes
 * lifecycle, key, click and result events on to it. onCreate reads the nested params bundle, maps
 * its integer event-type id to a page, and lets that page parse the bundle. validData becomes true
 * only if parsing succeeds. Every later handler checks validData first; while it is false, clicks
 * and results just close the activity and touches are declined.
 */
package com.normezo.view.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.normezo.R;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener;
import com.normezo.sdk.NormeZoAnnotations;
import com.normezo.view.pages.NormeZoRulePageBase;

/**
 * Main NormeZo Activity, this activity handling all the event types and
 * showing the rule page that matches the event type
 */
@NormeZoAnnotations.NormeZoDontCollectAnalyticsOnListener
@NormeZoAnnotations.NormeZoDontInvokeEventsForListener
public final class NormeZoActivity extends NormeZoBaseActivity implements View.OnClickListener {

	private static final String TAP_REASON_ACTIVITY_PLEASE_MAKE_SURE_THAT_PARAMS_BUNDLE_EXISTS_IN_THE_INTENT = "NormeZoActivity - Please make sure that params bundle exists in the intent";
	/**
	 * Becomes true only after a page was created and its parseBundle returned true, so whenever it
	 * is true rulePage is non-null.
	 */
	private boolean validData = false;

	/**
	 * Holds the current page, it will be resumed and receives the activity's events
	 */
	private NormeZoRulePageBase rulePage = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("TR_INTENT_BUNDLE_PARAM")) {
			Bundle params = getIntent().getBundleExtra("TR_INTENT_BUNDLE_PARAM");
			if (params != null && !params.isEmpty()) {
				// A bundle without the event-type key falls through with no page and no log, and
				// validData stays false.
				if (params.containsKey("TR_INTENT_EVENT_TYPE_PARAM")) {
					int eventTypeId = params.getInt("TR_INTENT_EVENT_TYPE_PARAM");
					NormeZoAdvancedListener.NormeZoEventTypes eventType = NormeZoAdvancedListener.NormeZoEventTypes.getById(eventTypeId);
					rulePage = NormeZoRulePageBase.createPageByEventType(eventType, params);
					if (rulePage == null) {
						Log.e("NormeZo", "Can't find page for event type " + eventType.name()
								+ " , unknown event type. Please make sure that you are using the latest version of the SDK");
					} else {
						// The page reads its own values from the same bundle; a false result
						// leaves it built but never started with onCreate or onResume.
						validData = rulePage.parseBundle();
						if (validData){
							rulePage.onCreate(this, this);
						} else {
							Log.e("NormeZo", "Can't open Activity for event type, the bundle parameters are incomplete. Check the logs for error message.");
						}
					}
				}
			} else {
				Log.e("NormeZo", TAP_REASON_ACTIVITY_PLEASE_MAKE_SURE_THAT_PARAMS_BUNDLE_EXISTS_IN_THE_INTENT);
			}
		} else {
			Log.e("NormeZo", TAP_REASON_ACTIVITY_PLEASE_MAKE_SURE_THAT_PARAMS_BUNDLE_EXISTS_IN_THE_INTENT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (validData){
			rulePage.onResume(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false reports the touch as not consumed while no page is active.
		if (!validData)
			return false;
		else
			return super.onTouch(v, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (!validData) {
			result = super.onKeyDown(keyCode, event);
		} else {
			// The page sees each key press first, but its return value is ignored and the base
			// class alone decides the result.
			rulePage.onKeyDown(this, keyCode, event);
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onClick(View view) {
		if (!validData){
			finish();
		}  else if (view.getId() == R.id.normeZoPoweredByWatermarkImg) {
			onWatermarkClick();
		} else{
			rulePage.onClick(this, view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!validData) {
			finish();
		} else {
			// The activity is set to finish before the page handles the result, so any returned
			// result ends this screen.
			finish();
			super.onActivityResult(requestCode, resultCode, data);
			rulePage.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected String generateUrlForClickOnPoweredByWaterMark() {
		// The query takes the active page's style type id and the configured app name.
		String url = String.format("https://www.sdkvendor.example/?utm_source=sdk&utm_medium=%s&utm_campaign=%s&utm_content=%s",
				"popup", Byte.valueOf(rulePage.getStyleTypeId()), NormeZo.getConf().getAppName());
		return url;
	}
}
