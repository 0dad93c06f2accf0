package com.normezo.sdk;

import android.app.Activity;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

/**
 * Stands in as the activity's window callback: every call is passed on to the activity's own
 * callback, and touches are recorded on the way.
 * <p/>
 * This base serves API levels below 11. The calls added by later levels are passed on by the
 * subclasses for those levels; here they are never made and keep a neutral answer.
 */
class WindowCallbackWrapper implements Window.Callback, ObservedEntity.Releasable {

    /**
     * The activity's own callback, given back on unregister.
     */
    protected final Window.Callback callback;

    private final TypeKey info;

    private WeakReference<View> viewRef;

    WindowCallbackWrapper(final TypeKey info, final Activity activity) {
        this.info = info;
        // taken before registerActivity replaces it
        this.callback = activity.getWindow().getCallback();
        this.viewRef = new WeakReference<View>(activity.getWindow().getDecorView());
    }

    Window.Callback getOriginalCallback() {
        return callback;
    }

    @Override
    public void release() {
        viewRef = null;
    }

    /**
     * Raw touch record by API level: tool types from 14, masked actions from 8.
     */
    private TouchEvent createTouchEvent(final MotionEvent event, final WeakReference<View> view) {
        if (Build.VERSION.SDK_INT >= 14) {
            return new ToolTypeAwareTouchTracker(info, event, view);
        } else if (Build.VERSION.SDK_INT >= 8) {
            return new ActionTouchEvent(info, event, view);
        }
        return new TouchEvent(info, event, view);
    }

    /**
     * Records the touch (TR13), and a tap (TR2) when a finger is lifted, before passing it on: the
     * event is recycled once dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        try {
            final WeakReference<View> view = viewRef;
            if (view != null) {
                SdkContextHolder.getInstance().submitEvent(createTouchEvent(event, view));
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // kind 1, as the tap counts of the rules read it
                    SdkContextHolder.getInstance().submitEvent(
                            new TapEvent(info, (byte) 1, event, view));
                }
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
        return callback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return callback.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
        return callback.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        return callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(final int featureId) {
        return callback.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(final int featureId, final Menu menu) {
        return callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(final int featureId, final View view, final Menu menu) {
        return callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(final int featureId, final Menu menu) {
        return callback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        return callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) {
        callback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        callback.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        callback.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        callback.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        callback.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(final int featureId, final Menu menu) {
        callback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return callback.onSearchRequested();
    }

    // API 11: ActionModeWindowCallback

    @Override
    public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback modeCallback) {
        return null;
    }

    @Override
    public void onActionModeStarted(final ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
    }

    // API 12: GenericMotionWindowCallback

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        return false;
    }

    // API 23: SearchWindowCallback

    @Override
    public boolean onSearchRequested(final SearchEvent searchEvent) {
        return onSearchRequested();
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback modeCallback, final int type) {
        return null;
    }
}
