/*
 * Supplies the ViewTreeListener base with a detach step that removes this listener through
 * removeOnGlobalLayoutListener, the call added in API 16.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ViewTreeObserver;

/**
 * API 16 and up.
 */
@TargetApi(16)
final class ModernViewTreeListener extends ViewTreeListener {

    ModernViewTreeListener(final TypeKey info, final Activity activity) {
        super(info, activity);
    }

    @Override
    void detach(final ViewTreeObserver observer) {
        observer.removeOnGlobalLayoutListener(this);
    }
}
