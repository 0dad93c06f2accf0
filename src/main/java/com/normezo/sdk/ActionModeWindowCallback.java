package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;

/**
 * Window callback for API 11, which added the action mode calls and key shortcuts.
 */
@TargetApi(11)
class ActionModeWindowCallback extends WindowCallbackWrapper {

    ActionModeWindowCallback(final TypeKey info, final Activity activity) {
        super(info, activity);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
        return callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback modeCallback) {
        return callback.onWindowStartingActionMode(modeCallback);
    }

    @Override
    public void onActionModeStarted(final ActionMode mode) {
        callback.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
        callback.onActionModeFinished(mode);
    }
}
