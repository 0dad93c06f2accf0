package com.normezo.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ByteArrayPool;
import com.normezo.sdk.NormeZoAdvancedListener.NormeZoEventTypes;
import com.normezo.view.util.NormeZoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the SDK.
 */
final class ShareUtils {

	private static final Pattern MESSAGE_TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static final String URL_TAG = "[url]";

	/**
	 * The text to share, with the share URL put in.
	 */
	static final class ShareRequest {
		final String text;

		ShareRequest(String text) {
			this.text = text;
		}
	}

	private ShareUtils() {
	}

	static long nowMillis() {
		return System.currentTimeMillis();
	}

	static String newUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * A key for one live instance: its class and identity hash. A string is its own key.
	 */
	static String identityString(Object o) {
		if (o == null || o instanceof String) {
			return (String) o;
		}
		return o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
	}

	/**
	 * Throws when the app's manifest does not declare the activity.
	 */
	static void ensureActivityDeclared(WeakReference<Context> context, String activityClassName) {
		Context ctx = context.get();
		try {
			ctx.getPackageManager().getActivityInfo(new ComponentName(ctx.getPackageName(), activityClassName), 0);
		} catch (Throwable t) {
			throw new IllegalStateException("Please add the activity " + activityClassName
					+ " to your manifest file.", t);
		}
	}

	/**
	 * The market page of the app, or null when nothing on the device opens it.
	 */
	static Intent buildMarketIntent() {
		Context ctx = SdkContextHolder.getInstance().getContextRef().get();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SdkContextHolder.packageName));
		if (ctx == null || intent.resolveActivity(ctx.getPackageManager()) == null) {
			return null;
		}
		return intent;
	}

	static boolean canSendToPackage(Context context, String packageName) {
		return NormeZoUtils.findIntentForPackage(context.getPackageManager(), packageName) != null;
	}

	/**
	 * AES with a key drawn from the app's API key, in hex so that it fits an e-mail address.
	 */
	static String encryptAes(String value) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(
				SdkContextHolder.getInstance().getApiKey().getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(value.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * The entry name of a resource id: null for no id, the number when the id is unknown.
	 */
	static String getResourceName(int id, Context context) {
		if (id == View.NO_ID) {
			return null;
		}
		try {
			return context.getResources().getResourceEntryName(id);
		} catch (Throwable t) {
			return String.valueOf(id);
		}
	}

	/**
	 * "[url]" becomes "url".
	 */
	static String stripBrackets(String tagName) {
		if (tagName != null && tagName.startsWith("[") && tagName.endsWith("]")) {
			return tagName.substring(1, tagName.length() - 1);
		}
		return tagName;
	}

	/**
	 * Removes the app package from a class name, as TypeKey(String) does.
	 */
	static String stripPackagePrefix(String className) {
		if (SdkContextHolder.packageName != null && className.startsWith(SdkContextHolder.packageName)) {
			return className.substring(SdkContextHolder.packageName.length());
		}
		return className;
	}

	static boolean isOneInt(int value) {
		return value == 1;
	}

	static boolean isOneLong(long value) {
		return value == 1L;
	}

	static boolean isOneString(String value) {
		return value != null && "1".equals(value.trim());
	}

	static int booleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	static boolean isNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * 0, which means "not set", for an empty or unreadable colour; the '#' may be left out.
	 */
	static int parseColorOrZero(String color) {
		if (TextUtils.isEmpty(color)) {
			return 0;
		}
		try {
			return Color.parseColor(color.startsWith("#") ? color : "#" + color);
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * The image URL the server gave, as the configuration stores it.
	 */
	static byte[] getUrlBytes(String url) {
		return url.getBytes();
	}

	/**
	 * Where the share image of a message is kept in the cache folder; null without one.
	 */
	static String getShareImagePath(String url, long msgId) {
		File dir = CacheDirectoryProvider.getCacheDirectory();
		if (dir == null || TextUtils.isEmpty(url)) {
			return null;
		}
		String name = Uri.parse(url).getLastPathSegment();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return new File(dir, "share_" + msgId + (dot < 0 ? "" : name.substring(dot))).getAbsolutePath();
	}

	/**
	 * Puts the message tags of the current page into the text, "[app_name]" first. A tag with no
	 * value stays as it is.
	 */
	static String fillMessageTags(String text) {
		SdkContextHolder holder = SdkContextHolder.getInstance();
		String scope = holder.getCurrentTagKey();
		String appName = holder.getDynamicTag(scope, "[app_name]");
		String result = TextUtils.isEmpty(appName) ? text : text.replace("[app_name]", appName);
		Matcher tags = MESSAGE_TAG.matcher(result);
		StringBuffer filled = new StringBuffer();
		while (tags.find()) {
			String value = holder.getDynamicTag(scope, tags.group());
			tags.appendReplacement(filled, Matcher.quoteReplacement(TextUtils.isEmpty(value) ? tags.group() : value));
		}
		tags.appendTail(filled);
		return filled.toString();
	}

	/**
	 * The short share URL the server gave, or empty when the long one has to be built.
	 */
	static String getShortShareUrl(NormeZoEventTypes channel) {
		return SdkContextHolder.getInstance().getConfiguration().getShareAppUrl();
	}

	static String prependString(String value, String prefix) {
		return prefix == null ? value : prefix + value;
	}

	/**
	 * The long share URL: the share host with the channel, the type and the payload.
	 */
	static String buildShareUrl(String payload, byte type, NormeZoEventTypes channel) throws Exception {
		return "https://www.share-sdk.example/s?c=" + channel.getId() + "&t=" + type + "&p="
				+ URLEncoder.encode(payload, "UTF-8");
	}

	/**
	 * Puts the URL in place of "[url]", or after the message when it has no such tag.
	 */
	static ShareRequest buildShareRequest(String msg, String url, boolean isDefaultMsg, Object extra) {
		if (msg.contains(URL_TAG)) {
			return new ShareRequest(msg.replace(URL_TAG, url));
		}
		return new ShareRequest(msg + ' ' + url);
	}

	static String joinLongs(long[] values) {
		if (values == null) {
			return null;
		}
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				joined.append(',');
			}
			joined.append(values[i]);
		}
		return joined.toString();
	}

	static long[] parseLongList(String joined) {
		if (TextUtils.isEmpty(joined)) {
			return null;
		}
		String[] parts = joined.split(",");
		long[] values = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Long.parseLong(parts[i].trim());
		}
		return values;
	}

	static Number millisToHours(int millis) {
		return millis / 3600000f;
	}

	static long millisToSecondsCeil(long millis) {
		return (millis + 999) / 1000;
	}

	/**
	 * Null when the package can't be read.
	 */
	static String getAppVersionName() {
		try {
			Context ctx = SdkContextHolder.getInstance().getContextRef().get();
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Throwable t) {
			return null;
		}
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Reads the whole stream through pooled buffers; null for a missing stream. The length may be
	 * -1 when unknown.
	 */
	static byte[] readStreamFully(InputStream in, int contentLength, ByteArrayPool pool) throws Exception {
		if (in == null) {
			return null;
		}
		PooledByteArrayOutputStream bytes = new PooledByteArrayOutputStream(pool, contentLength);
		byte[] buffer = pool.getBuf(1024);
		try {
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			return bytes.toByteArray();
		} finally {
			pool.returnBuf(buffer);
			closeQuietly(in);
			closeQuietly(bytes);
		}
	}

	/**
	 * Every shown view under the point, from the root down; kind 1 marks a clickable one.
	 */
	static List<ViewRecord> hitTestViews(float x, float y, View root, String uniqueId) {
		List<ViewRecord> hits = new ArrayList<ViewRecord>();
		collectHits(x, y, root, uniqueId, hits);
		return hits;
	}

	private static void collectHits(float x, float y, View view, String uniqueId, List<ViewRecord> hits) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		if (x < loc[0] || y < loc[1] || x >= loc[0] + view.getWidth() || y >= loc[1] + view.getHeight()) {
			return;
		}
		hits.add(new ViewRecord(view, loc, uniqueId, view.isClickable() ? 1 : 0));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectHits(x, y, group.getChildAt(i), uniqueId, hits);
			}
		}
	}

	/**
	 * The candidates (rule id to pattern) that a text shown under the view matches, each with the
	 * text it matched.
	 */
	static SparseArray<String> findMatchingViewNames(View view, SparseArray<String> candidates) {
		SparseArray<String> matches = new SparseArray<String>();
		collectMatches(view, candidates, matches);
		return matches;
	}

	private static void collectMatches(View view, SparseArray<String> candidates, SparseArray<String> matches) {
		if (view instanceof TextView) {
			String text = String.valueOf(((TextView) view).getText());
			for (int i = 0; i < candidates.size(); i++) {
				List<String> found = findRegexMatches(text, candidates.valueAt(i));
				if (matches.indexOfKey(candidates.keyAt(i)) < 0 && found != null && !found.isEmpty()) {
					matches.put(candidates.keyAt(i), text);
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectMatches(group.getChildAt(i), candidates, matches);
			}
		}
	}

	/**
	 * Every part of the text the pattern finds; null when either is missing.
	 */
	static List<String> findRegexMatches(String text, String regex) {
		if (text == null || regex == null) {
			return null;
		}
		List<String> found = new ArrayList<String>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			found.add(matcher.group());
		}
		return found;
	}
}
