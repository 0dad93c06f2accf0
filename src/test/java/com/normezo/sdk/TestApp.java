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
		NormeZo.init(APP_ID, APP_KEY, new WeakReference<android.content.Context>(this), "Test App");
	}
}
