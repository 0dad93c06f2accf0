package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.SearchEvent;

import java.util.List;

/**
 * Window callback for API 23 and up: adds the search event and typed action modes, and passes on
 * the keyboard shortcuts (24) and pointer capture (26) calls, which otherwise would stop at the
 * interface's empty defaults.
 */
@TargetApi(23)
final class SearchWindowCallback extends GenericMotionWindowCallback {

    SearchWindowCallback(final TypeKey info, final Activity activity) {
        super(info, activity);
    }

    @Override
    public boolean onSearchRequested(final SearchEvent searchEvent) {
        return callback.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback modeCallback, final int type) {
        return callback.onWindowStartingActionMode(modeCallback, type);
    }

    @Override
    public void onProvideKeyboardShortcuts(final List<KeyboardShortcutGroup> data, final Menu menu,
                                           final int deviceId) {
        callback.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onPointerCaptureChanged(final boolean hasCapture) {
        callback.onPointerCaptureChanged(hasCapture);
    }
}
