package com.normezo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.normezo.stubs.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.Robolectric;

/**
 * Rule JSON in the server's form, test pages, and waits for the rule engine's threads.
 */
final class RuleTestSupport {

	public static class MainActivity extends Activity {
	}

	public static class SecondMainActivity extends Activity {
	}

	public static class MainSettingsActivity extends Activity {
	}

	public static class ListenerMainActivity extends Activity implements NormeZoAdvancedListener<Activity> {
		NormeZoEventTypes type;
		Bundle bundle;

		@Override
		public void onNormeZoEvent(NormeZoEventTypes eventType, Bundle bundle) {
			this.type = eventType;
			this.bundle = bundle;
		}
	}

	private RuleTestSupport() {
	}

	/** A step parameter: {"id", "paramType", "operator", "value", "enabled"}. */
	static String param(int type, int operator, String value) {
		return "{\"id\":1,\"paramType\":" + type + ",\"operator\":" + operator + ",\"value\":\"" + value + "\",\"enabled\":true}";
	}

	static String step(long id, int type, String... params) {
		return "{\"id\":" + id + ",\"stepType\":" + type + ",\"stepLevel\":0,\"params\":[" + String.join(",", params) + "]}";
	}

	/** extra holds more fields, e.g. "\"D\":[\"Main\"],". */
	static String rule(long id, int actionType, String extra, String... steps) {
		return "{\"id\":" + id + ",\"ruleActionType\":" + actionType + "," + extra + "\"steps\":[" + String.join(",", steps) + "]}";
	}

	/** Starts the stand-in server with the rules reply and points the SDK at it. */
	static StandInServer serve(String reply) throws Exception {
		File data = File.createTempFile("rules", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), reply.getBytes(StandardCharsets.UTF_8));
		StandInServer server = new StandInServer(0, data);
		server.start();
		System.setProperty("normezo.server", "http://127.0.0.1:" + server.getPort() + "/");
		return server;
	}

	static Activity open(Class<? extends Activity> type) throws Exception {
		Activity activity = Robolectric.buildActivity(type).setup().get();
		NormeZo.register(activity);
		SdkTestSupport.drainExecutors();
		return activity;
	}

	/** Loads the rules as the server reply would, then lets the first tick run. */
	static void load(String rules, String filters) throws Exception {
		SdkContextHolder holder = SdkContextHolder.getInstance();
		RuleManager.getInstance().start(new JSONArray(rules), holder.getActiveActivity(), holder.getActiveFragment(),
				filters == null ? null : new JSONArray(filters), holder.getSessionId());
		settle();
	}

	/** Runs what the rule engine has queued so far. */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			engine().submit(() -> { }).get(10, TimeUnit.SECONDS);
		}
	}

	/** One tick now instead of waiting ten seconds for it. */
	static void tick() throws Exception {
		engine().submit(RuleManager.getInstance()).get(10, TimeUnit.SECONDS);
	}

	static boolean busy() throws Exception {
		return (Boolean) SdkTestSupport.field(RuleManager.getInstance(), "busy");
	}

	/** Waits for the page the rule engine starts from the activity. */
	static Intent started(final Activity activity) throws Exception {
		final Intent[] found = new Intent[1];
		SdkTestSupport.waitFor("a started page", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			found[0] = shadowOf(activity).getNextStartedActivity();
			return found[0] != null;
		});
		return found[0];
	}

	private static ExecutorService engine() throws Exception {
		return (ExecutorService) SdkTestSupport.field(RuleManager.getInstance(), "executor");
	}
}
