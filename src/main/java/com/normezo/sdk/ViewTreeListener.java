package com.normezo.sdk;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Global-layout listener of a registered activity: once the rule texts are known, the first
 * layout submits a view event that looks them up in the laid out views, as registerFragment does.
 */
abstract class ViewTreeListener implements ViewTreeObserver.OnGlobalLayoutListener, ObservedEntity.Releasable {

    private final TypeKey info;

    private WeakReference<View> viewRef;

    ViewTreeListener(final TypeKey info, final Activity activity) {
        this.info = info;
        this.viewRef = new WeakReference<View>(activity.getWindow().getDecorView());
    }

    /**
     * Removes this listener from the observer.
     */
    abstract void detach(ViewTreeObserver observer);

    @Override
    public void onGlobalLayout() {
        try {
            final SparseArray<String> ruleTexts = SdkContextHolder.getInstance().getRuleTexts();
            if (viewRef != null && ruleTexts != null && ruleTexts.size() > 0) {
                SdkContextHolder.getInstance().submitEvent(new ViewEvent(info, ruleTexts, viewRef));
                // one lookup per registration
                viewRef = null;
            }
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    @Override
    public void release() {
        viewRef = null;
    }
}
