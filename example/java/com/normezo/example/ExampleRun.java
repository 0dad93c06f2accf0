package com.normezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.sdk.NormeZo;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example app under Robolectric against the stand-in server, which is started
 * separately (see README): mvn -q test -Pexample [-Dexample.port=8089]
 * [-Dexample.serverLog=/tmp/stand-in.log]. The server's lines written to that log while the
 * example runs are printed with "[server log]".
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExampleRun {

	private final File serverLog = new File(System.getProperty("example.serverLog", "/tmp/stand-in.log"));

	private long logOffset;

	@Before
	public void setUp() {
		ShadowLog.stream = System.out;
		System.setProperty("normezo.server", "http://127.0.0.1:" + System.getProperty("example.port", "8089") + "/");
		logOffset = serverLog.length();
	}

	/** An app started with an empty key: init logs an error and the SDK refuses later calls. */
	@Test
	public void a_emptyKey() {
		say("NormeZo.init with an empty app key");
		NormeZo.init("example-app-id", "", new WeakReference<Context>(RuntimeEnvironment.getApplication()), "Example App");
		say("starting and stopping the example activity after that init");
		Robolectric.buildActivity(ExampleActivity.class).setup().stop();
	}

	/** The example app: a session with rules from the server, button taps, and the reports. */
	@Test
	@Config(application = ExampleApp.class)
	public void b_session() throws Exception {
		say("NormeZo.version() -> " + NormeZo.version());
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();
		say("ExampleActivity started and registered; waiting for the rules and a rule's page");
		Intent page = null;
		for (long end = System.currentTimeMillis() + 40000; page == null && System.currentTimeMillis() < end;) {
			idle(200);
			page = shadowOf(activity).getNextStartedActivity();
		}
		if (page == null) {
			say("no rule opened a page within 40 s");
		} else {
			say("a rule opened a page: " + page + " " + page.getExtras());
			Class<? extends Activity> type = Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class);
			Activity shown = Robolectric.buildActivity(type, page).setup().get();
			say("the page shows: " + texts(shown.getWindow().getDecorView(), new StringBuilder()));
			shown.finish();
		}
		for (String button : new String[] { "Level done", "Buy coins", "Set level tag", "Share page", "Share" }) {
			say("tap \"" + button + "\"");
			click(activity.getWindow().getDecorView(), button);
			idle(100);
		}
		say("showSmartShareDialog started: " + shadowOf(activity).getNextStartedActivity());
		printServerLog();
		controller.pause().stop();
		say("ExampleActivity stopped and unregistered; the session ends 15 s later and its report is sent");
		for (long end = System.currentTimeMillis() + 40000; !reportArrived() && System.currentTimeMillis() < end;) {
			idle(500);
		}
		controller.destroy();
		printServerLog();
	}

	private void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
	}

	private static void click(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				click(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			out.append('"').append(((TextView) view).getText()).append("\" ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** True once the server logged a body other than the rules request since the last print. */
	private boolean reportArrived() throws Exception {
		for (String line : readServerLog().split("\n")) {
			if (line.contains(" <- ") && !line.contains("AppUserRulesRequest")) {
				return true;
			}
		}
		return false;
	}

	private String readServerLog() throws Exception {
		if (!serverLog.isFile()) {
			return "";
		}
		try (RandomAccessFile file = new RandomAccessFile(serverLog, "r")) {
			byte[] bytes = new byte[(int) Math.max(0, file.length() - logOffset)];
			file.seek(logOffset);
			file.readFully(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	/** Prints the server's lines logged since the last call. */
	private void printServerLog() throws Exception {
		if (!serverLog.isFile()) {
			say("no server log at " + serverLog + ": see the server's own output");
		}
		String text = readServerLog();
		logOffset += text.getBytes(StandardCharsets.UTF_8).length;
		for (String line : text.split("\n")) {
			if (!line.isEmpty()) {
				System.out.println("[server log] " + line);
			}
		}
	}

	private static void say(String text) {
		System.out.println("[example] " + text);
	}
}
