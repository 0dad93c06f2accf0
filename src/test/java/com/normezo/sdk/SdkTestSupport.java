package com.normezo.sdk;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers: waiting for the SDK's worker threads, reading its tables, and dropping the
 * process-wide singletons after each test so the next test's Application starts the SDK anew.
 */
final class SdkTestSupport {

	private SdkTestSupport() {
	}

	/** Waits until the condition holds, failing after five seconds. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Runs everything already queued on the SDK's two executors. */
	static void drainExecutors() throws Exception {
		for (String name : new String[] { "mainExecutor", "backgroundExecutor", "mainExecutor" }) {
			ExecutorService executor = (ExecutorService) field(SdkContextHolder.getInstance(), name);
			if (executor != null) {
				executor.submit(new Runnable() {
					@Override
					public void run() {
					}
				}).get(10, TimeUnit.SECONDS);
			}
		}
	}

	static long count(String sql, String... args) {
		Cursor c = NormeZoDatabase.getInstance().getDatabase().rawQuery(sql, args);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	/** Waits until the query counts at least the given number of rows. */
	static void waitForRows(final long rows, final String sql, final String... args) throws Exception {
		waitFor(sql, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(sql, args) >= rows;
			}
		});
	}

	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Stops the SDK's threads and forgets its singletons. */
	static void reset() throws Exception {
		SdkContextHolder old = SdkContextHolder.getInstance();
		for (String name : new String[] { "mainExecutor", "backgroundExecutor" }) {
			ExecutorService executor = (ExecutorService) field(old, name);
			if (executor != null) {
				executor.shutdownNow();
				executor.awaitTermination(5, TimeUnit.SECONDS);
			}
		}
		Object flusher = field(old, "eventRecorder");
		if (flusher != null) {
			((EventFlusher) flusher).setActive(false);
		}
		if (NormeZoDatabase.getInstance() != null) {
			NormeZoDatabase.getInstance().getDatabase().close();
		}
		setStatic(NormeZoDatabase.class, "instance", null);
		RuleManager engine = (RuleManager) field(RuleManager.class, "instance");
		if (engine != null) {
			engine.destroy();
			for (String name : new String[] { "executor", "ruleScheduler" }) {
				ExecutorService executor = (ExecutorService) field(engine, name);
				if (executor != null) {
					executor.shutdownNow();
				}
			}
		}
		setStatic(RuleManager.class, "instance", null);
		setStatic(SdkContextHolder.class, "instance", new SdkContextHolder());
		SdkContextHolder.packageName = null;
	}
}
