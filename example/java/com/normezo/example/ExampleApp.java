package com.normezo.example;

import android.app.Application;
import android.content.Context;

import com.normezo.sdk.NormeZo;

import java.lang.ref.WeakReference;

/**
 * The example app's Application: it starts the SDK in onCreate, as an app does.
 */
public class ExampleApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NormeZo.init("example-app-id", "example-app-key", new WeakReference<Context>(this), "Example App");
		// The SDK's public log: rules loaded, activities registered.
		NormeZo.getConf().enableLogging(true);
	}
}
