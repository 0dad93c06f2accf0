package com.normezo.sdk;

import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * The host app of the tests: it starts the SDK in onCreate, as an app does.
 */
public class TestApp extends Application {

	static final String APP_ID = "test-app-id";

	static final String APP_KEY = "test-app-key";

	@Override
	public void onCreate() {
		super.onCreate();
		// No test reaches the SDK's own host: unless a test names the stand-in server, requests
		// go to a closed port on this machine.
		if (System.getProperty("normezo.server") == null) {
			System.setProperty("normezo.server", "http://127.0.0.1:9/");
		}
		NormeZo.init(APP_ID, APP_KEY, new WeakReference<android.content.Context>(this), "Test App");
	}
}
