package com.normezo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.sdk.NormeZoCustomEvent.NormeZoCustomEventType;

import java.util.function.Supplier;

/**
 * The example app's one screen: it registers with the SDK while shown, and each button makes one
 * SDK call and logs what the call gave back.
 */
public class ExampleActivity extends Activity {

	static final String TAG = "Example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addButton(layout, "Level done", () -> {
			NormeZo.reportCustomEvent(NormeZoCustomEventType.LEVEL_COMPLETED, this);
			return "reportCustomEvent(LEVEL_COMPLETED) done";
		});
		addButton(layout, "Buy coins", () -> {
			NormeZo.reportInAppBilling("com.example.coins", "inapp", System.currentTimeMillis(), 0, "0.99");
			return "reportInAppBilling(com.example.coins) done";
		});
		addButton(layout, "Set level tag", () -> {
			NormeZo.addGlobalMessageTagValue("[level]", "7");
			return "addGlobalMessageTagValue([level], 7) done";
		});
		addButton(layout, "Share page", () -> {
			Intent intent = NormeZo.generateIntentForPage(NormeZoEventTypes.TWITTER_CHANNEL);
			return "generateIntentForPage(TWITTER_CHANNEL) -> " + intent;
		});
		addButton(layout, "Share", () -> "showSmartShareDialog -> "
				+ NormeZo.showSmartShareDialog("example-dialog", this));
		setContentView(layout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		NormeZo.register(this);
	}

	@Override
	protected void onStop() {
		NormeZo.unRegister(this);
		super.onStop();
	}

	private void addButton(LinearLayout layout, String text, Supplier<String> call) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(v -> Log.i(TAG, call.get()));
		layout.addView(button);
	}
}
