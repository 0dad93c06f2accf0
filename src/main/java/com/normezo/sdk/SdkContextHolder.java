/*
 * Runs an in-app analytics and rules runtime as one process-wide object. init checks the keys, the
 * permissions and a declared activity, then creates two single-thread scheduled executors, the
 * event recorder, the session state and the tag maps. Register and unregister calls for activities
 * and fragments keep activityStates and activityCount in step, submit entry and exit events, and
 * wrap window callbacks and layout listeners. The first registered activity starts a session, and
 * the session ends when the count drops back to zero. Starting a session polls the server every 30
 * seconds for rules and settings, applies them and caches them per locale, and falls back to that
 * cache when a request fails. Ending a session schedules a delayed report send and a ten-minute
 * teardown, and the next session start cancels both.
 */
package com.normezo.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists. Apart from configLock, screenBrightness, the two init flags and
 * packageName, every field stays null until init runs. Code that can run before init must check
 * initialized or rely on its catch block.
 */
final class SdkContextHolder {
    /**
     * Set in init from the caller's context. createEventIntent and showSmartShareDialog read it to
     * aim explicit intents at this app's own activities. It is null until init gets that far.
     */
    static String packageName = null;
    /**
     * Holds the application context, not the context passed to init. get() can still return null,
     * and several methods check for that.
     */
    private WeakReference<Context> appContext;
    /**
     * Volatile because registerActivity and endSession write it on the caller thread, while
     * isSessionActive may read it from any thread.
     */
    private volatile boolean sessionActive;
    private NormeZoConfiguration configuration;
    /**
     * Guards pollFuture. It is created in init, so polling cannot be scheduled or cancelled before
     * init.
     */
    private Object pollLock;
    private Future<Runnable> pollFuture;
    private Object helperLock;
    private ImageLoaderHelper helper;
    private boolean initFailed = false;
    private boolean initialized = false;
    /**
     * This is the most recently registered activity. It is cleared only when that same
     * registration unregisters, and activityLock guards it together with activeFragment.
     */
    private WeakTargetHolder<Activity> activeActivity;
    private WeakTargetHolder<NormeZoFragment> activeFragment;
    private Object activityLock;
    /**
     * This is the only lock created with the object, so getConfiguration works even before init.
     * applyPageConfigs also holds it while it changes page settings.
     */
    private Object configLock = new Object();
    private Object probeLock;
    private Future<Runnable> probeFuture;
    /**
     * Created eagerly when the class loads, and getInstance always returns this same object.
     */
    private static SdkContextHolder instance = new SdkContextHolder();
    private String apiKey;
    private String authKey;
    /**
     * The ten-minute teardown that endSession schedules. startSession cancels it, so when an
     * activity returns in time RuleManager and the image helper stay alive.
     */
    private Future<Runnable> timeoutFuture;
    /**
     * The latest report-sending task on backgroundExecutor. Each new send cancels the one stored
     * here first, so only one is tracked at a time.
     */
    private Future<ReportSenderTask> reportFuture;
    /**
     * Holds activities and fragments alike, keyed by identity string. An entry is added on
     * register and removed on unregister, and its presence is how duplicate registration and
     * unknown unregistration are detected.
     */
    private Map<String, ObservedEntity> activityStates;
    /**
     * Counts registered activities only, not fragments. The session starts when the count is zero
     * at register time and ends when unregister brings it to zero or below.
     */
    private int activityCount;
    private SessionState sessionState;
    /**
     * startSession reads this on a resumed session. When it is set, startSession clears it and
     * reloads the rules for the current locale.
     */
    private volatile boolean localeSyncPending;
    private EventFlusher eventRecorder;
    /**
     * Single thread for session-state writes, rules-loaded flag updates and event-result handling,
     * so these run one at a time in the order they were submitted.
     */
    private ScheduledThreadPoolExecutor mainExecutor;
    /**
     * Single thread for the rules poll, report sends and the latency probe. A slow poll tick
     * therefore delays any report queued behind it.
     */
    private ScheduledThreadPoolExecutor backgroundExecutor;
    /**
     * -999 means not captured, or capture failed. Otherwise the value is the window's brightness
     * times 255.
     */
    private float screenBrightness = -999f;
    private Object dynamicTagsLock;
    /**
     * Maps a group key (an activity or fragment name, or the application-level key) to a map from
     * tag name to value.
     */
    private Map<String, Map<String, String>> dynamicTags;
    /**
     * Texts from the server, keyed by the integer "A" of each "R" entry. Polls add and overwrite
     * entries, and nothing here ever removes them.
     */
    private SparseArray<String> ruleTexts;
    private static final String APPLICATION_LEVEL_DYNAMIC_TAG_KEY = "APPLICATION_LEVEL_DYNAMIC_TAG_KEY";

    static SdkContextHolder getInstance() {
        return instance;
    }

    /**
     * All the checks run before any field is touched. A bad key, a null context or a missing
     * permission throws into the catch while initialized is still false: initFailed becomes true
     * and a later init may try again. Once initialized is set, a failure in the remaining steps
     * leaves both flags true, and every later call returns at the first check.
     */
    void init(String apiKey, String authKey, WeakReference<Context> appContext, String appName) {
        try {
            if (this.initialized) {
                NormeZoLogger.e("The service is already initialized, no need to initialize twice");
                return;
            }

            if (apiKey == null || apiKey.length() == 0) {
                throw new IllegalArgumentException(
                    "NormeZo - Please use valid API KEY");
            }

            if (authKey == null || authKey.length() == 0) {
                throw new IllegalArgumentException(
                    "NormeZo - Please use valid AUTH KEY");
            }

            if (appContext == null) {
                throw new IllegalArgumentException(
                    "NormeZo - Please use not null application context");
            }

            // appContext here is the caller's reference. Only its application context is kept
            // further down.
            packageName = appContext.get().getPackageName();

            // Both permission checks look up the host package by name. A denied permission throws,
            // which the catch turns into initFailed before any state is built.
            if (appContext.get().getPackageManager()
                .checkPermission(Manifest.permission.INTERNET, packageName) == PackageManager.PERMISSION_DENIED) {
                throw new IllegalStateException(
                    "Please add the required permission in your manifest file. Missing Permission is android.permission.INTERNET");
            }
            if (appContext.get().getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, packageName) == PackageManager.PERMISSION_DENIED) {
                throw new IllegalStateException(
                    "Please add the required permission in your manifest file. Missing Permission is android.permission.ACCESS_NETWORK_STATE");
            }

            String activityToDeclare = "com.normezo.view.base.NormeZoActivity";
            // This is the activity that createEventIntent later targets. The check runs before
            // initialized is set, so an exception from it leaves init free to be retried.
            ShareUtils.ensureActivityDeclared(appContext, activityToDeclare);

            // Set before the rest of setup. Any failure after this point leaves initialized true
            // along with initFailed.
            this.initialized = true;
            this.initFailed = false;
            // A new weak reference to the application context replaces the caller's reference.
            this.appContext = new WeakReference<Context>(
                appContext.get().getApplicationContext());
            mainExecutor = new ScheduledThreadPoolExecutor(1);
            backgroundExecutor = new ScheduledThreadPoolExecutor(1);
            activityStates = new HashMap<String, ObservedEntity>(2);
            activityCount = 0;
            sessionState = new SessionState();
            this.apiKey = apiKey;
            this.authKey = authKey;
            this.timeoutFuture = null;
            NormeZoDatabase.initialize(this.appContext);
            eventRecorder = new EventFlusher();
            activityLock = new Object();
            sessionActive = false;
            helperLock = new Object();
            pollLock = new Object();
            // initialized is already true here, so getConfiguration doesn't log the
            // not-initialized error.
            getConfiguration().setAppName(appName);
            probeLock = new Object();

            dynamicTagsLock = new Object();
            dynamicTags = new HashMap<String, Map<String, String>>();
            // Needs dynamicTags and dynamicTagsLock, so it must come after they are created. The
            // app name becomes an application-level tag, which getDynamicTag falls back to for any
            // group.
            setAppDynamicTag("[app_name]", appName);
            // ruleTexts is created last. registerFragment tests it for null in case init stopped
            // before this step.
            ruleTexts = new SparseArray<String>();
        } catch (Throwable t) {
            this.initFailed = true;
            NormeZoLogger
                .e("Failed to initialize Tap Reason sdk", t);
        }
    }

    /**
     * Registering an instance that is already tracked returns before anything is counted, so
     * repeated calls don't inflate activityCount. The NormeZoDontInvokeEventsForListener
     * annotation turns off rule events for the holder. The NormeZoDontCollectAnalyticsOnListener
     * annotation suppresses the entry event, the window callback and the layout listener.
     */
    void registerActivity(Activity activityToRegister) {
        try {
            if (initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }
            if (activityToRegister == null) {
                NormeZoLogger
                    .e("NormeZo - Please use not null Activity");
                return;
            }

            // check if init was called first
            if (!initialized) {
                NormeZoLogger
                    .e("Please call NormeZo.init(...) in your Application.onCreate() before trying to register NormeZo for "
                        + activityToRegister.getClass().getName());
                return;
            }

            // The identity of this activity instance, used as its activityStates key and stored in
            // its WeakTargetHolder.
            String idStr = ShareUtils.identityString(activityToRegister);

            if (activityStates.get(idStr) != null) {
                return;
            }

            if (getConfiguration().isLoggingEnabled()) {
                NormeZoLogger.publicLog("[REGISTER ACTIVITY] - "
                    + activityToRegister.getClass().getName());
            }
            boolean ruleEventsEnabled = areRuleEventsEnabled(activityToRegister);

            long stamp = ShareUtils.nowMillis();
            WeakTargetHolder<Activity> wh = new WeakTargetHolder<Activity>(
                activityToRegister, ruleEventsEnabled, stamp, idStr);
            // The newest registered activity becomes the active one, even while older ones are
            // still registered.
            setActiveActivity(wh);

            sessionActive = true;
            // startSession acts only while activityCount is still zero, so it must run before the
            // increment below. For example, the first activity sees 0 and starts the session, and
            // a second one sees 1 and changes nothing.
            startSession();

            activityCount++;

            // 3 marks a floating window, 1 a regular activity
            byte type = activityToRegister.getWindow().isFloating() ? (byte) 3
                : (byte) 1;
            ObservedEntity os = new ObservedEntity(getActiveActivity()
                .getInfo(), type, idStr);
            activityStates.put(idStr, os);

            boolean analyticsEnabled = isAnalyticsEnabled(activityToRegister);
            // This is true only when neither opt-out annotation is on the activity class.
            boolean triggerEvents = analyticsEnabled
                && ruleEventsEnabled;

            os.applyTimestamp(stamp, activityToRegister.getResources()
                .getConfiguration().orientation, triggerEvents);

            // RuleManager is told about every registered page, whether analytics is enabled or
            // not.
            RuleManager.getInstance().registerPage(getActiveActivity());

            if (analyticsEnabled) {
                submitEvent(new EntityStatementBinder(os,
                    (byte) 8));
                // Each class chosen below is assignable to WindowCallbackWrapper, and
                // unregisterActivity relies on that to restore the original callback. The SDK
                // ranges cover every level, so wcw is never null once installed. For example,
                // level 11 gets ActionModeWindowCallback, 21 gets GenericMotionWindowCallback, and
                // 23 or higher gets SearchWindowCallback.
                WindowCallbackWrapper wcw = null;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    wcw = new WindowCallbackWrapper(getActiveActivity()
                        .getInfo(), activityToRegister);
                } else {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
                        wcw = new ActionModeWindowCallback(getActiveActivity()
                            .getInfo(), activityToRegister);
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        wcw = new GenericMotionWindowCallback(getActiveActivity()
                            .getInfo(), activityToRegister);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        wcw = new SearchWindowCallback(
                            getActiveActivity().getInfo(), activityToRegister);
                    }
                }

                os.setSecondReleaser(wcw);
                activityToRegister.getWindow().setCallback(wcw);

                // The listener is added only to a live observer. Without one, the entity gets no
                // first releaser, and unregister skips the detach.
                if (activityToRegister.getWindow().getDecorView()
                    .getViewTreeObserver().isAlive()) {
                    ViewTreeListener tvl = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        tvl = new LegacyViewTreeListener(getActiveActivity()
                            .getInfo(), activityToRegister);
                    } else {
                        tvl = new ModernViewTreeListener(getActiveActivity()
                            .getInfo(), activityToRegister);
                    }

                    os.setFirstReleaser(tvl);
                    activityToRegister.getWindow().getDecorView()
                        .getViewTreeObserver().addOnGlobalLayoutListener(tvl);
                }
            }

            // Brightness is captured on every registration whatever the annotations, so
            // getScreenBrightness reflects the latest registered activity.
            captureScreenBrightness(activityToRegister);
        } catch (Throwable t) {
            NormeZoLogger.e("Registering activity failed", t);
        }
    }

    /**
     * Window screenBrightness runs from 0 to 1, or is -1 when the window doesn't override it. So
     * 0.5 becomes 127.5, the default -1 becomes -255, and any failure restores -999.
     */
    private void captureScreenBrightness(Activity activityToRegister) {
        try {
            screenBrightness = activityToRegister.getWindow()
                .getAttributes().screenBrightness * 255f;
        } catch (Throwable t) {
            screenBrightness = -999f;
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Undoes registerActivity. It restores the window callback, sends an exit event, detaches the
     * listeners, clears the active holder when it matches, and ends the session once no activity
     * remains.
     */
    void unregisterActivity(Activity activityToUnregister) {
        try {
            if (initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }

            if (activityToUnregister == null) {
                NormeZoLogger
                    .e("NormeZo - Please use not null Activity");
                return;
            }

            // check if init was called first
            if (!initialized) {
                NormeZoLogger
                    .e("Please call NormeZo.init(...) in your Application.onCreate() before trying to unRegister NormeZo for "
                        + activityToUnregister.getClass().getName());
                return;
            }

            // Runs before the registration lookup, so even an activity that was never registered
            // has its callback reset. An Activity is itself a Window.Callback, which is why it is
            // the fallback when the wrapper kept no original or when anything here throws.
            try {
                if (activityToUnregister.getWindow().getCallback() != null
                    && activityToUnregister.getWindow().getCallback() instanceof WindowCallbackWrapper) {
                    WindowCallbackWrapper wcw = (WindowCallbackWrapper) activityToUnregister
                        .getWindow().getCallback();
                    activityToUnregister.getWindow().setCallback(
                        wcw.getOriginalCallback());
                    if (activityToUnregister.getWindow().getCallback() == null) {
                        activityToUnregister.getWindow().setCallback(
                            activityToUnregister);
                    }
                } else {
                    activityToUnregister.getWindow().setCallback(
                        activityToUnregister);
                }
            } catch (Throwable t) {
                activityToUnregister.getWindow().setCallback(
                    activityToUnregister);
                NormeZoLogger.innerErrorLog(t);
            }

            String idStr = ShareUtils.identityString(activityToUnregister);

            // No entry means the activity was never registered or was already unregistered. A
            // second unregister therefore stops here and cannot decrement activityCount twice.
            ObservedEntity os = activityStates.get(idStr);
            if (os == null) {
                NormeZoLogger.e("You didn't register "
                    + activityToUnregister.getClass().getName()
                    + ". Please do it at onStart method, before calling unregister");
                return;
            }

            if (getConfiguration().isLoggingEnabled()) {
                NormeZoLogger.publicLog("[UNREGISTER ACTIVITY] - "
                    + activityToUnregister.getClass().getName());
            }

            // Drops the tags stored under this activity's name. removeDynamicTagGroup itself
            // protects the application-level group.
            removeDynamicTagGroup(os.getEntityKeyCopy().getName());

            boolean analyticsEnabled = isAnalyticsEnabled(activityToUnregister);

            // The leave time is recorded even when analytics is off, because
            // RuleManager.unregisterPage below reads it.
            os.applyLeaveTime(ShareUtils.nowMillis(), activityToUnregister
                .getResources().getConfiguration().orientation);

            if (analyticsEnabled) {
                submitEvent(new EntityStatementBinder(os,
                    (byte) 9));

                // The first releaser is null when registration skipped the layout listener. The
                // liveness check avoids detaching from a dead observer.
                ObservedEntity.Releasable r = os.getFirstReleaser();
                if (r != null
                    && activityToUnregister.getWindow().getDecorView()
                    .getViewTreeObserver().isAlive()) {
                    ((ViewTreeListener) r).detach(activityToUnregister
                        .getWindow().getDecorView().getViewTreeObserver());
                }

                os.releaseCallbacks();
            }

            // Built from the stored registration timestamp and idStr, then compared through
            // WeakTargetHolder.equals. The active holder is cleared only when it matches this
            // registration.
            WeakTargetHolder<Activity> keyWh = new WeakTargetHolder<Activity>(activityToUnregister,
                true, os.getTimestamp(), idStr);

            if (getActiveActivity() != null && getActiveActivity().equals(keyWh)) {
                setActiveActivity(null);
            }

            RuleManager.getInstance().unregisterPage(keyWh, os.getLeaveTime());

            // With two activities registered, the first unregister drops the count to 1 and the
            // session stays open. The second brings it to 0 and endSession runs. The reset keeps
            // the counter from staying negative.
            activityStates.remove(idStr);
            activityCount--;
            if (activityCount <= 0) {
                endSession();
                activityCount = 0;
            }
        } catch (Throwable t) {
            NormeZoLogger.e("Unregister activity failed", t);
        }
    }

    /**
     * Fragments don't change activityCount or start a session. They always submit an entry event,
     * without the annotation checks activities get, and become the active fragment. Registering
     * the same fragment again reuses its entity and only refreshes the timestamp, orientation and
     * host key.
     */
    void registerFragment(NormeZoFragment fragmentToRegister, Activity hosterActivity) {
        try {
            if (initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }

            if (hosterActivity == null) {
                NormeZoLogger
                    .e("NormeZo - Please use not null Activity");
                return;
            }

            if (fragmentToRegister == null) {
                NormeZoLogger
                    .e("NormeZo - Please use not null NormeZoFragment");
                return;
            }

            if (!initialized) {
                NormeZoLogger
                    .e("Please call NormeZo.init(...) in your Application.onCreate() before trying to register NormeZo for "
                        + fragmentToRegister.getClass().getName());
                return;
            }

            long stamp = ShareUtils.nowMillis();

            // The holder carries both the fragment's and the host activity's identity strings, and
            // its getKey() is the key stored in activityStates.
            WeakTargetHolder<NormeZoFragment> wh = new WeakTargetHolder<NormeZoFragment>(fragmentToRegister,
                true, stamp, ShareUtils.identityString(fragmentToRegister), ShareUtils.identityString(hosterActivity));

            setActiveFragment(wh);

            ObservedEntity os = activityStates.get(wh.getKey());
            if (os == null) {
                os = new ObservedEntity(wh.getInfo(),
                    (byte) 2, wh.getKey());
                activityStates.put(wh.getKey(), os);
            }

            os.applyTimestamp(stamp, hosterActivity.getResources()
                .getConfiguration().orientation, true);
            os.setHostKey(new TypeKey(hosterActivity.getClass()));

            submitEvent(new EntityStatementBinder(os,
                (byte) 8));

            RuleManager.getInstance().registerFragment(wh);

            try {
                // ruleTexts is null if init stopped early, and empty until a poll stores "R"
                // texts. A view event for the host's decor view is sent only when texts exist. The
                // inner catch keeps a failure here from being reported as a failed registration.
                if (getRuleTexts() != null && getRuleTexts().size() > 0) {
                    submitEvent(new ViewEvent(wh.getInfo(), getRuleTexts(),
                        new WeakReference<View>(hosterActivity.getWindow()
                            .getDecorView())));
                }
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
        } catch (Throwable t) {
            NormeZoLogger.e("Registering fragment failed", t);
        }
    }

    void unregisterFragment(NormeZoFragment fragmentToUnregister, Activity ownerActivity) {
        try {
            if (initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
                return;
            }

            if (fragmentToUnregister == null) {
                NormeZoLogger
                    .e("NormeZo - Please use not null NormeZoFragment");
                return;
            }

            if (ownerActivity == null) {
                NormeZoLogger
                    .e("NormeZo - Please use not null Activity");
                return;
            }

            // check if init was called first
            if (!initialized) {
                NormeZoLogger
                    .e("Please call NormeZo.init(...) in your Application.onCreate() before trying to unRegister NormeZo for "
                        + fragmentToUnregister.getClass().getName());
                return;
            }

            String idActivity = ShareUtils.identityString(ownerActivity);

            ObservedEntity hostEntity = activityStates.get(idActivity);

            if (hostEntity == null) {
                NormeZoLogger
                    .e("Please register the activity with NormeZo before unregistering it's fragment of type "
                        + fragmentToUnregister.getClass().getName());
                return;
            }

            String fragmentIdStr = ShareUtils.identityString(fragmentToUnregister);

            // The lookup uses the fragment's identity string, so it finds only an entry whose key
            // from registerFragment's getKey() equals that string. The host activity must also
            // still be registered, as checked above.
            ObservedEntity os = activityStates.get(fragmentIdStr);
            if (os == null) {
                NormeZoLogger.e("You didn't register "
                    + fragmentToUnregister.getClass().getName()
                    + ". Please do it at onStart method, before calling unregister");
                return;
            }

            // Drops this fragment's dynamic tag group, whichever fragment is active.
            removeDynamicTagGroup(os.getEntityKeyCopy().getName());

            os.applyLeaveTime(ShareUtils.nowMillis(), ownerActivity
                .getResources().getConfiguration().orientation);

            submitEvent(new EntityStatementBinder(os,
                (byte) 9));

            // Built from the fragment, its registration timestamp and both identities, for
            // comparison through equals with the holder stored when the fragment registered.
            WeakTargetHolder<NormeZoFragment> key = new WeakTargetHolder<NormeZoFragment>(fragmentToUnregister,
                true, os.getTimestamp(), fragmentIdStr, ShareUtils
                .identityString(ownerActivity));

            if (getActiveFragment() != null && getActiveFragment().equals(key)) {
                setActiveFragment(null);
            }

            RuleManager.getInstance().unregisterFragment(key, os.getLeaveTime());

            // Only the fragment's entry goes away; the activity count and the session are
            // untouched.
            activityStates.remove(fragmentIdStr);
        } catch (Throwable t) {
            NormeZoLogger.e("Unregister fragment failed", t);
        }
    }

    /**
     * Same as the metadata variant, but with sub-result NONE and no extra custom event.
     */
    void reportEventResult(NormeZoAdvancedListener.NormeZoEventTypes type,
                           NormeZoAdvancedListener.NormeZoEventResult result) {
        reportEventResultInternal(type, result, NormeZoAdvancedListener.NormeZoEventSubResult.NONE);
    }

    /**
     * Null or empty metadata rejects the whole report. Otherwise the result is recorded, and the
     * metadata is sent as a neutral custom event whose name embeds the form-encoded text. For
     * example, "a b&c" gives EVENT_RESULT_METADATA_[a+b%26c].
     */
    void reportEventResultWithMetadata(final NormeZoAdvancedListener.NormeZoEventTypes type,
                                       final NormeZoAdvancedListener.NormeZoEventResult result,
                                       final NormeZoAdvancedListener.NormeZoEventSubResult subResult,
                                       final String metadata) {
        try {
            if (TextUtils.isEmpty(metadata)) {
                NormeZoLogger.e("Please use not null/empty event metadata description", null);
            } else {
                reportEventResultInternal(type, result, subResult);
                reportCustomEventResult(String.format("EVENT_RESULT_METADATA_[%s]",
                    URLEncoder.encode(metadata, "UTF-8")),
                    NormeZoCustomEvent.NormeZoCustomEventResult.NEUTRAL);
            }
        } catch (Throwable t) {
            NormeZoLogger.e("Report Event Result failed with error:",
                t);
        }
    }

    /**
     * Arguments are validated on the caller thread, and the record is updated on mainExecutor.
     * Only when EventRecord.updateResult returns true is RuleManager notified and a fresh report
     * send queued. That send first cancels, with interrupt, any send still pending.
     */
    void reportEventResultInternal(final NormeZoAdvancedListener.NormeZoEventTypes type,
                                   final NormeZoAdvancedListener.NormeZoEventResult result,
                                   final NormeZoAdvancedListener.NormeZoEventSubResult subResult) {
        try {

            if (type == null) {
                NormeZoLogger.e("Please use not null NormeZoEventTypes", null);
            } else if (result == null) {
                NormeZoLogger.e("Please use not null NormeZoEventResult", null);
            } else {
                mainExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (EventRecord.updateResult(type, result, subResult)) {
                                RuleManager.getInstance().onEventResult(type, result);
                                cancelReportFuture(true);
                                setReportFuture((Future) backgroundExecutor.submit(new ReportSenderTask(
                                    (byte) 3, appContext)));
                            }
                        } catch (Throwable t) {
                            NormeZoLogger.innerErrorLog(t);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            NormeZoLogger.e("Report Event Result failed with error:",
                t);
        }
    }

    /**
     * The event is tied to the active activity's name, or to "NA" when no activity is active or
     * reading the name throws.
     */
    void reportCustomEvent(NormeZoCustomEvent.NormeZoCustomEventType eventType) {
        String activityName = "NA";
        try {
            if (getActiveActivity() != null) {
                activityName = getActiveActivity().getInfo().getName();
            }
        } catch (Throwable ignore) {
        }
        reportCustomEventInternal(eventType, activityName);
    }

    void reportCustomEventForActivity(NormeZoCustomEvent.NormeZoCustomEventType eventType,
                                      Activity host) {
        try {
            if (host == null) {
                NormeZoLogger.e("NormeZo - Please use not null Activity");
            } else {
                reportCustomEventInternal(eventType, host.getClass().getName());
            }
        } catch (Throwable t) {
            NormeZoLogger.e("Report Custom Event failed with error:",
                t);
        }
    }

    /**
     * initialized is checked before initFailed, so a failed early init check produces the
     * call-init message. The event gets the current time and the enum constant's name.
     */
    private void reportCustomEventInternal(NormeZoCustomEvent.NormeZoCustomEventType eventType,
                                           String activityName) {
        try {
            if (!initialized) {
                NormeZoLogger
                    .e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report custom event");
            } else if (initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
            } else {
                if (eventType == null) {
                    NormeZoLogger.e("NormeZo - Please use not null NormeZoCustomEventType");
                } else {
                    submitEvent(new CustomEvent(new TypeKey(activityName),
                        ShareUtils.nowMillis(), eventType.name()));
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.e("Report Custom Event failed with error:",
                t);
        }
    }

    /**
     * Takes the activity name the same way reportCustomEvent does, with "NA" as the fallback.
     */
    void reportCustomEventResult(String eventName,
                                 NormeZoCustomEvent.NormeZoCustomEventResult result) {
        String activityName = "NA";
        try {
            if (getActiveActivity() != null) {
                activityName = getActiveActivity().getInfo().getName();
            }
        } catch (Throwable ignore) {
        }
        reportCustomEventResultInternal(eventName, result, activityName);
    }

    void reportCustomEventResultForActivity(String eventName,
                                            NormeZoCustomEvent.NormeZoCustomEventResult result,
                                            Activity host) {
        try {
            if (host == null) {
                NormeZoLogger.e("NormeZo - Please use not null Activity");
            } else {
                reportCustomEventResultInternal(eventName, result, host.getClass().getName());
            }
        } catch (Throwable t) {
            NormeZoLogger.e("Report Custom Event failed with error:",
                t);
        }
    }

    /**
     * An empty name or a null result is rejected. The name is used as given, so the encoded name
     * built by the metadata variant passes through unchanged.
     */
    private void reportCustomEventResultInternal(String eventName,
                                                 NormeZoCustomEvent.NormeZoCustomEventResult result,
                                                 String activityName) {
        try {

            if (!this.initialized) {
                NormeZoLogger
                    .e("Please call NormeZo.init(...) in your Application.onCreate() before trying to report custom event");
            } else if (this.initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
            } else {
                if (TextUtils.isEmpty(eventName)) {
                    NormeZoLogger.e("NormeZo - Please use not null custom event name");
                } else if (result == null) {
                    NormeZoLogger.e("NormeZo - Please use not null NormeZoCustomEventResult");
                } else {
                    submitEvent(new CustomEvent(new TypeKey(activityName),
                        ShareUtils.nowMillis(), eventName, result));
                }
            }

        } catch (Throwable t) {
            NormeZoLogger.e("Report Custom Event failed with error:",
                t);
        }
    }

    /**
     * eventRecorder is null before init, so a caller reached before then needs its own check or
     * catch block.
     */
    void submitEvent(ReportStore record) {
        eventRecorder.enqueue(record);
    }

    /**
     * Called by NormeZoLogger.innerErrorLog, so it must never log through it nor throw.
     */
    void recordException(ExceptionRecord record) {
        try {
            // Before a successful init the record is dropped silently.
            if (initialized && !initFailed && eventRecorder != null) {
                submitEvent(record);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null and logs a fresh stack trace when called before init has created the session
     * state. The smart share methods use that null to refuse to run.
     */
    String getSessionId() {
        String sessionId = null;

        if (getSessionState() == null) {
            NormeZoLogger.innerErrorLog(new Throwable());
        } else {
            sessionId = getSessionState().getSessionId();
        }

        return sessionId;
    }

    /**
     * Acts only when no activity is registered yet, which is the first register of a session. It
     * cancels what endSession left pending (the delayed report and the teardown), purges the
     * cancelled tasks from both queues, and asks SessionState whether the session is new or
     * resumed.
     */
    private void startSession() {

        if (this.activityCount <= 0) {
            eventRecorder.setActive(true);

            cancelReportFuture(true);

            cancelTimeoutTask();
            purgeExecutors();

            // beginSession runs on the caller thread, so newSession is known before any of the
            // tasks below are queued.
            final boolean newSession = getSessionState().beginSession();

            // Saved on mainExecutor. The session row is inserted only for a new session.
            mainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    getSessionState().save();

                    if (newSession) {
                        SessionRecord.insert(getSessionState());
                    }
                }
            });

            // A new session always polls, while a resumed one polls only if RuleManager isn't
            // ready. The poll is queued on mainExecutor behind the save task, so it is scheduled
            // only after that save has run.
            if (newSession || !RuleManager.getInstance().isReady()) {
                mainExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        scheduleRulesPolling();
                    }
                });

            }

            // On a resumed session, a pending locale change reloads the rules directly with the
            // current locale and session id, without a server poll.
            if (!newSession) {
                if (localeSyncPending) {
                    setLocaleSyncPending(false);

                    String currentLocale = appContext.get().getResources()
                        .getConfiguration().locale.toString();
                    RuleManager.getInstance().reload(currentLocale,
                        getSessionId());
                }
            }

            if (newSession) {
                mainExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        setReportFuture((Future) backgroundExecutor
                            .submit(new ReportSenderTask(
                                (byte) 2,
                                appContext)));
                    }
                });

                // A new session clears the flag without reloading, because its poll queued above
                // already requests the current locale.
                setLocaleSyncPending(false);
            }
        }
    }

    /**
     * Starts at once and repeats every 30000 ms (1000 * 30) until a tick cancels it. That happens
     * once rules load from the server or the cache, when the context is gone, or on any error.
     * Without a network a tick does nothing, and the next one follows 30 s later. The future is
     * stored under pollLock, so cancelPolling and endSession act on the same task.
     */
    private void scheduleRulesPolling() {
        synchronized (this.pollLock) {
            setPollFuture((Future) backgroundExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        // cancel(true) interrupts a running tick. Checking here and between later
                        // steps stops the tick before it does more work.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // The flag is set through markRulesLoaded once rules were applied, so
                        // later ticks stop themselves.
                        if (SdkContextHolder.getInstance().getSessionState().isRulesLoaded()) {
                            cancelPolling();
                        } else {
                            if (appContext.get() == null) {
                                cancelPolling();
                            } else {
                                if (NetworkUtils.isNetworkConnected(appContext.get())) {
                                    loadRulesFromServer();
                                }
                            }
                        }

                    } catch (Throwable t) {
                        NormeZoLogger.innerErrorLog(t);
                        cancelPolling();
                    }
                }

                // Sends the stored token, user id, locale and session state. A successful response
                // marks rules loaded, applies each settings key it carries, and stops polling. A
                // failed or absent response falls back to the cached rules, and polling continues
                // if the cache is unusable. Any exception stops polling.
                private void loadRulesFromServer() {
                    HttpTransport client = null;
                    try {
                        // -1 when no token has ever been saved or the context is gone.
                        long token = loadUserToken();
                        String currentLocale = appContext.get().getResources()
                            .getConfiguration().locale.toString();

                        AppUserRulesRequest request = new AppUserRulesRequest(
                            token, getUserId(),
                            appContext.get(), currentLocale, getSessionState());

                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        if (getConfiguration().isLoggingEnabled()) {
                            NormeZoLogger.publicLog("[LOAD RULES FROM SERVER]");
                        }
                        client = new HttpTransport();
                        ApiResponse response = null;
                        try {
                            response = client.execute(request, HttpTransport.BUFFER_POOL);
                        } catch (IOException e) {
                            // An unreachable server gives no response, so the cache is tried below.
                            NormeZoLogger.innerErrorLog(e);
                        }

                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        if (response != null && response.isSuccess()) {
                            if (response.hasBody()) {

                                JSONObject body = response.getBodyJson();
                                if (NormeZoLogger.enabled()) {
                                    NormeZoLogger.d(body != null ? body.toString() : null);
                                }
                                // The flag is queued on mainExecutor, so this tick doesn't wait
                                // for it. cancelPolling further down stops later ticks directly.
                                markRulesLoaded(true);

                                if (body != null) {
                                    // Only a non-zero token that differs from the one sent is
                                    // saved. For example, sending -1 and receiving 42 saves 42,
                                    // while receiving 0 keeps -1.
                                    if (!body.isNull("token")) {
                                        long newToken = body
                                            .getLong("token");
                                        if (newToken != 0 && newToken != token) {
                                            saveUserToken(newToken);
                                        }
                                    }

                                    // An absent "D" turns feedback monitoring off. A present value
                                    // turns it on only if it passes isOneInt, and optInt gives 0
                                    // for a non-integer.
                                    if (!body
                                        .isNull("D")) {
                                        int monitorFeedback = body
                                            .optInt("D");
                                        getConfiguration()
                                            .setMonitorUserFeedback(
                                                ShareUtils.isOneInt(monitorFeedback));
                                    } else {
                                        getConfiguration()
                                            .setMonitorUserFeedback(false);
                                    }

                                    // A missing "F" enables every category through totalBitFlags.
                                    // A present but non-integer value falls back to
                                    // defaultFlags.
                                    if (!body
                                        .isNull("F")) {
                                        int categoriesToSend = body
                                            .optInt("F",
                                                TrackedPackages.DataCategory.defaultFlags());
                                        getConfiguration()
                                            .setAnalyticsReportToSendMask(
                                                categoriesToSend);
                                    } else {
                                        getConfiguration()
                                            .setAnalyticsReportToSendMask(TrackedPackages.DataCategory.totalBitFlags());
                                    }

                                    // When "E" or "G" is absent the previous value stays, unlike
                                    // "D" and "F", which are reset on every successful body.
                                    if (!body
                                        .isNull("E")) {
                                        getConfiguration()
                                            .setRemoteSupportEmail(
                                                body.optString("E"));
                                    }

                                    if (!body
                                        .isNull("G")) {
                                        getConfiguration().setShareAppUrl(
                                            body.optString("G"));
                                    }

                                    // A non-integer "J" falls back to 1 through optInt.
                                    if (!body
                                        .isNull("J")) {
                                        int watermarkEnabled = body.optInt("J", 1);
                                        getConfiguration()
                                            .setUseLogoWatermark(ShareUtils.isOneInt(watermarkEnabled));
                                    }

                                    if (!body
                                        .isNull("R")) {
                                        // Each entry needs an integer "A" and a string "B". A
                                        // malformed entry throws out of the tick, which stops
                                        // polling with the rest of the body unapplied.
                                        JSONArray rTextObjs = body.getJSONArray("R");
                                        if (rTextObjs != null && rTextObjs.length() > 0) {
                                            for (int i = 0; i < rTextObjs.length(); i++) {
                                                JSONObject rObj = rTextObjs.getJSONObject(i);
                                                ruleTexts.put(rObj.getInt("A"),
                                                    rObj.getString("B"));
                                            }
                                        }
                                    }

                                    // The probe task keeps this body and parses it later on
                                    // backgroundExecutor.
                                    scheduleLatencyProbe(body);

                                    // optJSONObject gives null when "K" is absent or not an
                                    // object, and that null is stored as the new smart share
                                    // configuration.
                                    getConfiguration().setSmartShareConfiguration(body
                                        .optJSONObject("K"));

                                    // Page configs are applied before rules, and both are cached
                                    // under the same locale.
                                    applyPageConfigSection(currentLocale, body);

                                    applyRules(currentLocale, body);
                                }
                            } else {
                                // A success without a body also counts as loaded, and current
                                // rules and settings stay as they were.
                                markRulesLoaded(true);
                            }

                            if (getConfiguration().isLoggingEnabled()) {
                                NormeZoLogger.publicLog("[RULES LOADED SUCCESSFULLY]");
                            }

                            cancelPolling();
                        } else {
                            // Rules come from the cache only if all three cached parts are valid
                            // for this locale. The smart share configuration is restored from its
                            // own record either way.
                            loadCachedRules(currentLocale);

                            RuleStateRecord sc = RuleStateRecord
                                .loadByType((byte) 5);
                            if (sc != null && sc.isTokenValid(currentLocale)) {
                                getConfiguration().setSmartShareConfiguration(new JSONObject(sc.getKey()));
                            }
                        }

                    } catch (Throwable t) {
                        NormeZoLogger.innerErrorLog(t);
                        cancelPolling();
                    } finally {
                        if (client != null) {
                            client.release();
                        }
                    }
                }

                // Only a "N" value that passes isOneInt replaces the pending probe task. The probe
                // is submitted only while a latency measurement is due, and that is checked
                // again when the task runs, since time may pass while it waits in the queue.
                private void scheduleLatencyProbe(final JSONObject body) {
                    if (!body.isNull("N")) {
                        int probeRequested = body.optInt("N");
                        if (ShareUtils.isOneInt(probeRequested)) {
                            // Any earlier probe that is still queued or running is cancelled with
                            // interrupt before a new one can be queued.
                            cancelProbeTask();

                            if (LatencyMeasurement.isMeasurementDue()) {
                                setProbeTask((Future) backgroundExecutor
                                    .submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (Thread.currentThread()
                                                    .isInterrupted()) {
                                                    return;
                                                }

                                                if (!LatencyMeasurement
                                                    .isMeasurementDue()) {
                                                    return;
                                                }

                                                LatencyProber prober = new LatencyProber();

                                                // A false result from parse ends the task without
                                                // measuring or sending anything.
                                                boolean succ = prober.parse(body);

                                                if (!succ) {
                                                    return;
                                                }

                                                if (Thread.currentThread()
                                                    .isInterrupted()) {
                                                    return;
                                                }

                                                LatencyMeasurement mes = prober
                                                    .measure();

                                                if (mes != null) {
                                                    mes.save();
                                                }

                                                // cancel(false) drops a queued send without
                                                // interrupting one in progress. A new send is then
                                                // queued once the measurement has been saved.
                                                cancelReportFuture(false);

                                                setReportFuture((Future) backgroundExecutor
                                                    .submit(new ReportSenderTask(
                                                        (byte) 3,
                                                        appContext)));

                                            } catch (Throwable t) {
                                                NormeZoLogger
                                                    .innerErrorLog(t);
                                            }
                                        }
                                    }));
                            }
                        }
                    }
                }

                // An absent or empty "rules" deletes both the rules and the filters records and
                // leaves RuleManager as it is. Otherwise the filters from "B" are cached or
                // deleted, RuleManager starts with the current active holders, the filters (which
                // may be null) and the session id, and the rules are cached last.
                private void applyRules(String currentLocale, JSONObject body)
                    throws JSONException {
                    if (body.isNull("rules")) {
                        RuleStateRecord.deleteByType((byte) 1);
                        RuleStateRecord.deleteByType((byte) 3);
                    } else {
                        JSONArray rules = body.getJSONArray("rules");
                        if (NormeZoLogger.enabled()) {
                            NormeZoLogger.d(rules == null ? null : rules.toString());
                        }
                        if (rules != null && rules.length() != 0) {
                            JSONArray filters = null;
                            if (body.isNull("B")) {
                                RuleStateRecord.deleteByType((byte) 3);
                            } else {
                                filters = body
                                    .getJSONArray("B");
                                if (filters != null && filters.length() != 0) {
                                    RuleStateRecord.saveRecord(filters.toString(),
                                        (byte) 3, currentLocale);
                                } else {
                                    RuleStateRecord.deleteByType((byte) 3);
                                }
                            }

                            // If start throws, the rules record is not rewritten and the exception
                            // ends the tick.
                            RuleManager.getInstance().start(rules, getActiveActivity(),
                                getActiveFragment(),
                                filters, getSessionId());

                            RuleStateRecord.saveRecord(rules.toString(),
                                (byte) 1, currentLocale);
                        } else {
                            RuleStateRecord.deleteByType((byte) 1);
                            RuleStateRecord.deleteByType((byte) 3);
                        }
                    }
                }

                // An absent "A" deletes the cached page config. loadCachedRules needs that record,
                // so later failed polls find no usable cache until a page config is cached again.
                private void applyPageConfigSection(String currentLocale, JSONObject body)
                    throws JSONException {
                    if (body.isNull("A")) {
                        RuleStateRecord.deleteByType((byte) 2);
                    } else {
                        JSONArray pageConfigs = body.getJSONArray("A");
                        applyPageConfigs(pageConfigs, currentLocale);
                    }
                }

                // All or nothing: rules, filters and page configs must each be present and valid
                // for the locale. Any gap marks rules not loaded and deletes all three records, so
                // polling continues and the next successful response rebuilds them.
                private void loadCachedRules(String currentLocale)
                    throws JSONException {
                    RuleStateRecord rules = RuleStateRecord.loadByType((byte) 1);
                    RuleStateRecord filters = RuleStateRecord.loadByType((byte) 3);
                    RuleStateRecord pageToConf = RuleStateRecord.loadByType((byte) 2);

                    if (rules != null && rules.isTokenValid(currentLocale)
                        && filters != null
                        && filters.isTokenValid(currentLocale)
                        && pageToConf != null
                        && pageToConf.isTokenValid(currentLocale)) {
                        // Cached rules start with the holders active now, not the ones active when
                        // the rules were cached.
                        RuleManager.getInstance().start(new JSONArray(rules.getKey()),
                            getActiveActivity(), getActiveFragment(), new JSONArray(filters.getKey()),
                            getSessionId());

                        markRulesLoaded(true);

                        applyPageConfigs(new JSONArray(pageToConf.getKey()), currentLocale);

                        if (getConfiguration().isLoggingEnabled()) {
                            NormeZoLogger.publicLog("[RULES LOADED SUCCESSFULLY]");
                        }

                        cancelPolling();
                    } else {
                        markRulesLoaded(false);
                        RuleStateRecord.deleteByType((byte) 1);
                        RuleStateRecord.deleteByType((byte) 3);
                        RuleStateRecord.deleteByType((byte) 2);
                    }
                }

                // The array is cached only if every entry parsed. An entry with an unknown event
                // id, or whose type has no page configuration, counts as fine. An entry lacking
                // "A", "id" or "B" fails the whole save, and a non-object entry throws so nothing
                // is cached. Holding configLock blocks getConfiguration on other threads while
                // page settings are half applied.
                private void applyPageConfigs(JSONArray pageArr, String currentLocale) {
                    try {
                        if (pageArr == null || pageArr.length() == 0) {
                            RuleStateRecord.deleteByType((byte) 2);
                        } else {
                            // Java monitors are reentrant, so the getConfiguration calls below,
                            // which lock configLock again on this thread, don't deadlock.
                            synchronized (configLock) {
                                boolean success = true;
                                for (int i = 0; i < pageArr.length(); i++) {
                                    // Starts false, so an entry that reaches neither assignment
                                    // counts as failed.
                                    Boolean isOk = false;
                                    JSONObject pageDesc = pageArr.getJSONObject(i);

                                    if (pageDesc != null
                                        && pageDesc.has("A")
                                        && pageDesc.has("id")
                                        && pageDesc.has("B")) {
                                        int id = pageDesc.getInt("A");
                                        // An unknown event id is logged and treated as fine, so it
                                        // doesn't block caching the array.
                                        if (!NormeZoAdvancedListener.NormeZoEventTypes.isValidType(id)) {
                                            NormeZoLogger.innerErrorLog(pageDesc.toString(), new Throwable());
                                            isOk = true;
                                        } else {
                                            NormeZoConfiguration.NormeZoPageConf pageConf = getConfiguration()
                                                .getUiConfByEventType(NormeZoAdvancedListener.NormeZoEventTypes.getById(id));

                                            if (pageConf != null) {
                                                isOk = pageConf
                                                    .parseFromJson(pageDesc);
                                            } else {
                                                isOk = true;
                                            }
                                        }
                                    } else {
                                        if (pageDesc != null) {
                                            success = false;
                                            NormeZoLogger
                                                .innerErrorLog(pageDesc.toString(),
                                                    new Throwable());
                                        }
                                    }

                                    // success can only go from true to false. For example, with
                                    // three entries where the second's parseFromJson returns
                                    // false, nothing is cached even though the first and third
                                    // were applied.
                                    success &= isOk;
                                }

                                if (success) {
                                    RuleStateRecord.saveRecord(pageArr.toString(),
                                        (byte) 2,
                                        currentLocale);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        NormeZoLogger.innerErrorLog(t);
                    }
                }
            }, 0, 1000 * 30, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Synchronized on this, like setReportFuture, so the cancel-and-clear can't interleave with
     * another thread storing a new future.
     */
    private synchronized void cancelReportFuture(boolean mayInterrupt) {
        if (getReportFuture() != null) {
            try {
                getReportFuture().cancel(mayInterrupt);
                setReportFuture(null);
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
        }
    }

    /**
     * cancel(true) interrupts a teardown that is already running, and the teardown checks
     * Thread.interrupted as it starts.
     */
    private void cancelTimeoutTask() {
        if (getTimeoutFuture() != null) {
            getTimeoutFuture().cancel(true);
            setTimeoutFuture(null);
        }
    }

    /**
     * Acts only when no activity remains. It stops polling and any probe, deactivates the
     * recorder, purges cancelled tasks and pauses the session on the caller thread, then queues
     * finish on mainExecutor. It then schedules a report send after 15000 ms and a teardown after
     * 600000 ms (1000 * 60 * 10).
     */
    private void endSession() {
        if (this.activityCount <= 0) {
            sessionActive = false;
            // cancelPolling only cancels, so the future is cleared here under the same lock and
            // the next session schedules a new one.
            cancelPolling();
            synchronized (this.pollLock) {
                setPollFuture(null);
            }

            cancelProbeTask();

            eventRecorder.setActive(false);

            purgeExecutors();

            getSessionState().pause();

            // finish runs on mainExecutor, after any session saves already queued there.
            mainExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    getSessionState().finish();
                }
            });

            cancelReportFuture(true);

            // Replaces any pending send. A session that starts again within 15 s cancels this in
            // startSession before it runs.
            setReportFuture((Future) backgroundExecutor.schedule(new ReportSenderTask(
                (byte) 1, appContext),
                15000, TimeUnit.MILLISECONDS));

            // Stored so the next startSession can cancel it. The teardown clears the field itself
            // when it runs to the end.
            setTimeoutFuture((Future) mainExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Thread.interrupted also clears the flag, so an interrupt from
                        // cancelTimeoutTask doesn't carry over to the next task on the shared
                        // thread.
                        if (Thread.interrupted()) {
                            return;
                        }
                        RuleManager.getInstance().destroy();
                        releaseHelper();
                        setTimeoutFuture(null);
                    } catch (Throwable t) {
                        NormeZoLogger.innerErrorLog(t);
                    }
                }
            }, 1000 * 60 * 10, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Leaves pollFuture set; endSession clears it, and the next scheduleRulesPolling overwrites
     * it. Cancelling a finished or already cancelled future has no effect.
     */
    private void cancelPolling() {
        try {
            synchronized (pollLock) {
                if (pollFuture != null) {
                    pollFuture.cancel(true);
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Returns "" when the context has been collected. Otherwise the id is read from shared
     * preferences, or built once (SerialIdentifier from API 9 up, FallbackIdentifier below that)
     * and stored with a synchronous commit, so later calls return the same id.
     */
    String getUserId() {
        String userId;
        if (appContext.get() == null) {
            userId = "";
        } else {
            SharedPreferences prefs = appContext.get().getSharedPreferences(
                "NormeZoSharedPreferences",
                Context.MODE_PRIVATE);

            userId = prefs.getString("NormeZoUserIdParam", null);

            if (TextUtils.isEmpty(userId)) {
                userId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? new SerialIdentifier(appContext.get())
                    : new FallbackIdentifier(appContext.get())).build();

                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("NormeZoUserIdParam", userId);
                edit.commit();
            }
        }

        return userId;
    }

    /**
     * Skipped silently when the context is gone, and loadUserToken then keeps returning the old
     * value.
     */
    private void saveUserToken(long newToken) {
        if (appContext.get() != null) {
            SharedPreferences prefs = appContext.get().getSharedPreferences(
                "NormeZoSharedPreferences",
                Context.MODE_PRIVATE);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("NormeZoUserToken", newToken);
            edit.commit();
        }
    }

    /**
     * -1 means no token is stored or no context is available.
     */
    private long loadUserToken() {
        long token = -1;
        if (appContext.get() != null) {
            SharedPreferences prefs = appContext.get().getSharedPreferences(
                "NormeZoSharedPreferences",
                Context.MODE_PRIVATE);
            if (prefs.contains("NormeZoUserToken")) {
                token = prefs.getLong("NormeZoUserToken", -1);
            }
        }
        return token;
    }

    synchronized String getApiKey() {
        return this.apiKey;
    }

    synchronized String getAuthKey() {
        return this.authKey;
    }

    /**
     * An unsynchronized read; its only caller, cancelReportFuture, already holds the monitor on
     * this.
     */
    private Future<ReportSenderTask> getReportFuture() {
        return reportFuture;
    }

    private synchronized void setReportFuture(Future<ReportSenderTask> reportFuture) {
        this.reportFuture = reportFuture;
    }

    /**
     * Not synchronized itself; both callers hold pollLock.
     */
    private void setPollFuture(Future<Runnable> pFuture) {
        this.pollFuture = pFuture;
    }

    SessionState getSessionState() {
        return sessionState;
    }

    private synchronized Future<Runnable> getTimeoutFuture() {
        return timeoutFuture;
    }

    private synchronized void setTimeoutFuture(Future<Runnable> timeoutFuture) {
        this.timeoutFuture = timeoutFuture;
    }

    /**
     * Created lazily under helperLock from the application context and kept until releaseHelper
     * runs. Any failure, such as a collected context, is logged and returns null.
     */
    ImageLoaderHelper getHelper() {
        try {
            synchronized (helperLock) {
                if (this.helper == null) {
                    this.helper = new ImageLoaderHelper(getContextRef().get());
                }
                return this.helper;
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
        return null;
    }

    private void setHelper(ImageLoaderHelper helper) {
        this.helper = helper;
    }

    private boolean areRuleEventsEnabled(Activity host) {
        return !host.getClass()
            .isAnnotationPresent(
                NormeZoAnnotations.NormeZoDontInvokeEventsForListener.class);
    }

    private boolean isAnalyticsEnabled(Activity host) {
        return !host
            .getClass()
            .isAnnotationPresent(
                NormeZoAnnotations.NormeZoDontCollectAnalyticsOnListener.class);
    }

    WeakReference<Context> getContextRef() {
        return this.appContext;
    }

    /**
     * activityLock is created in init, so this must not be called before init. Callers such as
     * reportCustomEvent catch around it.
     */
    WeakTargetHolder<Activity> getActiveActivity() {
        synchronized (this.activityLock) {
            return this.activeActivity;
        }
    }

    private void setActiveActivity(WeakTargetHolder<Activity> activeActivity) {
        synchronized (this.activityLock) {
            this.activeActivity = activeActivity;
        }
    }

    WeakTargetHolder<NormeZoFragment> getActiveFragment() {
        synchronized (this.activityLock) {
            return this.activeFragment;
        }
    }

    private void setActiveFragment(WeakTargetHolder<NormeZoFragment> activeFragment) {
        synchronized (this.activityLock) {
            this.activeFragment = activeFragment;
        }
    }

    /**
     * Logs but still returns a configuration when called before init or after a failed one. The
     * object is created lazily under configLock and shared by every caller.
     */
    final NormeZoConfiguration getConfiguration() {
        if (!initialized) {
            NormeZoLogger
                .e("Please call NormeZo.init() method before getting configuration");
        }
        if (initFailed) {
            NormeZoLogger
                .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
        }
        synchronized (configLock) {
            if (configuration == null) {
                configuration = new NormeZoConfiguration();
            }
            return configuration;
        }
    }

    boolean isSessionActive() {
        return sessionActive;
    }

    void setLocaleSyncPending(boolean localeSyncPending) {
        this.localeSyncPending = localeSyncPending;
    }

    /**
     * The flag is set later on mainExecutor, so a poll tick reading it right away may still see
     * the old value. Each path that marks it true therefore also calls cancelPolling itself.
     */
    private void markRulesLoaded(final boolean loaded) {
        mainExecutor.submit(new Runnable() {
            @Override
            public void run() {
                getSessionState().setRulesLoaded(loaded);
            }
        });
    }

    /**
     * Absent fields become "", 0 and 0 through optString, optLong and optInt, so a purchase
     * without productId or purchaseTime is rejected by the checks that follow.
     */
    void reportInAppPurchase(JSONObject jsonPurchaseInfo, String signature, String developerPayload) {
        if (jsonPurchaseInfo == null) {
            NormeZoLogger.e("Please use not null purchase data json");
        } else {
            reportInAppBillingEvent(jsonPurchaseInfo.optString("productId"), signature,
                jsonPurchaseInfo.optLong("purchaseTime"), jsonPurchaseInfo.optInt("purchaseState"),
                developerPayload);
        }
    }

    /**
     * initFailed is checked before initialized, the reverse of the custom-event methods. A blank
     * SKU such as "  " fails the trim check, purchasedAt must be positive, and purchaseState must
     * pass PurchaseRecord.isValidCategory.
     */
    void reportInAppBillingEvent(String productId, String signature,
                                 long purchasedAt, int purchaseState, String developerPayload) {
        if (initFailed) {
            NormeZoLogger
                .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
        } else {
            if (!initialized) {
                NormeZoLogger.e("Please call NormeZo.init(...) in " +
                    "your Application.onCreate() before trying to report in app billing event");
            } else {

                if (TextUtils.isEmpty(productId) || productId.trim().length() == 0) {
                    NormeZoLogger
                        .e("Please use not null/empty product SKU value");
                } else if (purchasedAt <= 0) {
                    NormeZoLogger
                        .e("Please use valid purchaseTimestamp value");
                } else if (!PurchaseRecord.isValidCategory(purchaseState)) {
                    NormeZoLogger
                        .e("Please use valid purchaseState value");
                } else {
                    submitEvent(new PurchaseRecord(ShareUtils.nowMillis(),
                        productId, developerPayload, signature, purchasedAt,
                        purchaseState));
                }
            }
        }
    }

    /**
     * type must be non-null. The caller's bundle is changed in place to carry the event type id,
     * and a null bundle is replaced by a new one.
     */
    Intent createEventIntent(NormeZoAdvancedListener.NormeZoEventTypes type, Bundle metaData) {
        Intent i = new Intent();
        i.setClassName(SdkContextHolder.packageName, "com.normezo.view.base.NormeZoActivity");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (metaData == null) {
            metaData = new Bundle();
        }

        metaData.putInt("TR_INTENT_EVENT_TYPE_PARAM", type.getId());
        i.putExtra("TR_INTENT_BUNDLE_PARAM", metaData);
        return i;
    }

    String getVersionString() {
        return "NormeZo - Release version: " + "1.0.28";
    }

    /**
     * purge removes cancelled tasks from both queues, so they don't stay there until their
     * scheduled time.
     */
    private void purgeExecutors() {
        try {
            backgroundExecutor.purge();
            mainExecutor.purge();
        } catch (Exception e) {
            NormeZoLogger.innerErrorLog(e);
        }
    }

    /**
     * getHelper is called while helperLock is already held. The monitor is reentrant, and since
     * helper is non-null it returns the existing helper instead of creating one.
     */
    private void releaseHelper() {
        synchronized (helperLock) {
            if (this.helper != null) {
                getHelper().release();
                setHelper(null);
            }
        }
    }

    /**
     * Passes the user id through ShareUtils.encryptAes. Returns "" for an empty id or on any
     * failure.
     */
    String getHashedUserId() {
        String res = "";
        try {
            String uid = getUserId();
            if (!TextUtils.isEmpty(uid)) {
                res = ShareUtils.encryptAes(uid);
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
        return res;
    }

    synchronized List<PendingReport> getStoredEvents() {
        return RuleManager.getInstance().collectPendingReports();
    }

    /**
     * Requires init and a session id. The state is marked triggered in the database before the
     * dialog activity starts. Returns the state's internal id, or null on any rejection or
     * failure.
     */
    String showSmartShareDialog(String userDialogId, Context context) {
        String internalId = null;
        try {
            if (!initialized) {
                NormeZoLogger
                    .e("Failed to initialize smart share dialog, please call NormeZo.init(...) in your Application.onCreate()");
            } else if (initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
            } else if (context == null) {
                NormeZoLogger
                    .e("Failed to initialize smart share dialog, please make sure that the context is not null");
            } else {

                String activityToDeclare = "com.normezo.view.smartshare.dialog.NormeZoSmartShareDialogActivity";
                // The dialog activity is checked in the host manifest on every call, before an
                // intent targets it.
                ShareUtils.ensureActivityDeclared(getInstance().getContextRef(),
                    activityToDeclare);

                String sessionId = getSessionId();
                if (sessionId == null) {
                    NormeZoLogger
                        .e("Failed to initialize smart share dialog, please make sure that you've registered Activities to NormeZo in order to create active session");
                } else {

                    NormeZoSmartShareControlState ss = new NormeZoSmartShareControlState(
                        sessionId, userDialogId, context,
                        NormeZoSmartShareControlState.SMART_SHARE_CONTROL_STATE_DIALOG_TYPE);

                    ss.markAsTriggeredInDB(context);

                    Intent i = new Intent();
                    i.setClassName(packageName, activityToDeclare);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    i.putExtra("TAP_REASON_SMART_SHARE_DIALOG_STATE_INTENT_PARAM", ss);
                    context.startActivity(i);
                    internalId = ss.getInternalId();
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.e(
                "Failed to initialize smart share dialog", t);

        }
        return internalId;
    }

    /**
     * Same checks as the dialog, but no activity is started: the bar state is marked triggered,
     * moved to DISPLAYED and returned. The view's resource name takes the place of the caller's
     * dialog id. Returns null on any rejection or failure.
     */
    NormeZoSmartShareControlState showSmartShareBar(View smartShareView, Context context) {
        NormeZoSmartShareControlState ss = null;
        try {
            if (!initialized) {
                NormeZoLogger
                    .e("Failed to initialize smart share bar, please call NormeZo.init(...) in your Application.onCreate()");
            } else if (initFailed) {
                NormeZoLogger
                    .e("Errors occured while performing the NormeZo.init() method. Please check the error log that occurs during NormeZo.init() method in your Application.onCreate() method.");
            } else if (smartShareView == null) {
                NormeZoLogger
                    .e("Failed to initialize smart share bar, please make sure that the view is not null");
            } else if (context == null) {
                NormeZoLogger
                    .e("Failed to initialize smart share bar, please make sure that the context is not null");
            } else {

                String sessionId = getSessionId();
                if (sessionId == null) {
                    NormeZoLogger
                        .e("Failed to initialize smart share bar, please make sure that you've registered Activities to NormeZo in order to create active session");
                } else {
                    String viewIdName = ShareUtils.getResourceName(smartShareView.getId(), context);
                    NormeZoSmartShareControlState newState = new NormeZoSmartShareControlState(
                        sessionId, viewIdName, context,
                        NormeZoSmartShareControlState.SMART_SHARE_CONTROL_STATE_BAR_TYPE);

                    newState.markAsTriggeredInDB(context);

                    newState.changeState(NormeZoGeneralCons.NormeZoSmartShareState.DISPLAYED);
                    ss = newState;
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.e(
                "Failed to initialize smart share bar", t);
        }
        return ss;
    }

    /**
     * Returns null instead of throwing when the task is null or init hasn't created the executor
     * yet.
     */
    Future<?> submitTask(Runnable task) {
        if (task != null && this.mainExecutor != null) {
            return this.mainExecutor.submit(task);
        }
        return null;
    }

    float getScreenBrightness() {
        return screenBrightness;
    }

    /**
     * probeLock is held across the cancel and the clear, so setProbeTask can't store a new future
     * between them.
     */
    private void cancelProbeTask() {
        synchronized (probeLock) {
            if (this.probeFuture != null) {
                this.probeFuture.cancel(true);
                this.probeFuture = null;
            }
        }
    }

    private void setProbeTask(Future<Runnable> f) {
        synchronized (probeLock) {
            this.probeFuture = f;
        }
    }

    /**
     * Creates the group on first use and stores the tag name after ShareUtils.stripBrackets, the
     * same form getDynamicTag looks up. An empty name or value is rejected, and a repeated name
     * overwrites the old value. A null group key is stored, but getDynamicTag never reads that
     * group.
     */
    void setDynamicTag(String activityOrFragmentName, String tagName, String tagValue) {
        synchronized (dynamicTagsLock) {
            try {
                if (TextUtils.isEmpty(tagName) || TextUtils.isEmpty(tagValue)) {
                    NormeZoLogger
                        .e("Please use valid and not empty tagName and tagValue for dynamic tagging");
                    return;
                }

                if (!dynamicTags.containsKey(activityOrFragmentName)) {
                    dynamicTags.put(activityOrFragmentName, new HashMap<String, String>());
                }

                String unbracketedTagName = ShareUtils
                    .stripBrackets(tagName);

                dynamicTags.get(activityOrFragmentName).put(unbracketedTagName, tagValue);
            } catch (Throwable t) {
                NormeZoLogger.innerErrorLog(t);
            }
        }
    }

    /**
     * Removes any group except the application-level one, and removing a group that doesn't exist
     * does nothing.
     */
    private void removeDynamicTagGroup(String fragmentName) {
        try {
            synchronized (dynamicTagsLock) {
                if (!APPLICATION_LEVEL_DYNAMIC_TAG_KEY.equals(fragmentName)) {
                    dynamicTags.remove(fragmentName);
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    void setAppDynamicTag(String tagName, String tagValue) {
        setDynamicTag(APPLICATION_LEVEL_DYNAMIC_TAG_KEY, tagName, tagValue);
    }

    /**
     * Stores under the key getCurrentTagKey returns at call time: the active fragment, else the
     * active activity, else the application level.
     */
    void setFragmentDynamicTag(String tagName, String tagValue) {
        setDynamicTag(getCurrentTagKey(), tagName, tagValue);
    }

    /**
     * Looks in the named group first, then in the application-level group when the result is null
     * or empty. With only the tag set by init, any group name returns the app name for that tag.
     */
    String getDynamicTag(String activityOrFragmentName, String tagName) {
        synchronized (dynamicTagsLock) {
            String unbracketedTagName = ShareUtils.stripBrackets(tagName);

            String result = null;

            if (!TextUtils.isEmpty(activityOrFragmentName) && dynamicTags.containsKey(activityOrFragmentName)) {
                result = dynamicTags.get(activityOrFragmentName).get(unbracketedTagName);
            }

            if (TextUtils.isEmpty(result)) {
                if (dynamicTags.containsKey(APPLICATION_LEVEL_DYNAMIC_TAG_KEY)) {
                    result = dynamicTags.get(APPLICATION_LEVEL_DYNAMIC_TAG_KEY).get(unbracketedTagName);
                }
            }

            return result;
        }
    }

    /**
     * A fragment counts only while an activity is active. Any failure while reading names falls
     * back to the application-level key.
     */
    String getCurrentTagKey() {
        String tagKey = APPLICATION_LEVEL_DYNAMIC_TAG_KEY;
        try {
            if (getActiveActivity() != null) {
                if (getActiveFragment() != null) {
                    tagKey = getActiveFragment().getInfo().getName();
                } else {
                    tagKey = getActiveActivity().getInfo().getName();
                }
            }
        } catch (Throwable t) {
            tagKey = APPLICATION_LEVEL_DYNAMIC_TAG_KEY;
            NormeZoLogger.innerErrorLog(t);
        }
        return tagKey;
    }

    /**
     * Returns the live array, which poll ticks on backgroundExecutor write into.
     */
    SparseArray<String> getRuleTexts() {
        return ruleTexts;
    }
}
