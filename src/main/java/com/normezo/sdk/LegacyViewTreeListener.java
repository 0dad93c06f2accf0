/*
 * Supplies the ViewTreeListener base with a detach step built on the deprecated removal call;
 * construction passes straight through to the base.
 */
package com.normezo.sdk;

import android.app.Activity;
import android.view.ViewTreeObserver;

/**
 * Below API 16, where the observer only has removeGlobalOnLayoutListener.
 */
final class LegacyViewTreeListener extends ViewTreeListener {

    LegacyViewTreeListener(final TypeKey info, final Activity activity) {
        super(info, activity);
    }

    @Override
    @SuppressWarnings("deprecation")
    void detach(final ViewTreeObserver observer) {
        // Deprecation is suppressed on purpose, since this call is the only one the older observer
        // offers.
        observer.removeGlobalOnLayoutListener(this);
    }
}
