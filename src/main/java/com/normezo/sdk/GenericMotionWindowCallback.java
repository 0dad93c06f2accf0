package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.MotionEvent;

/**
 * Window callback for API 12 to 22: adds the generic motion events.
 */
@TargetApi(12)
class GenericMotionWindowCallback extends ActionModeWindowCallback {

    GenericMotionWindowCallback(final TypeKey info, final Activity activity) {
        super(info, activity);
    }

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        return callback.dispatchGenericMotionEvent(event);
    }
}
