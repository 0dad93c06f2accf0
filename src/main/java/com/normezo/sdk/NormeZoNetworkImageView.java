package com.normezo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.normezo.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;

/**
 * Network image view that loads remote images through {@link #loadUrl(String, int)}
 * and fades in every bitmap that is set on it.
 */
public final class NormeZoNetworkImageView extends NetworkImageView {
    public NormeZoNetworkImageView(Context context) {
        super(context, null);
    }

    public NormeZoNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NormeZoNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A failure while loading the image is logged rather than thrown out of the layout or attach
     * pass that called it.
     */
    @Override
    protected void loadImageIfNecessary(final boolean isInLayoutPass) {
        try {
            super.loadImageIfNecessary(isInLayoutPass);
        } catch (final Throwable th) {
            NormeZoLogger.innerErrorLog(th);
        }
    }

    /**
     * Load specified image URL and in case of error load the specified resource id.
     *
     * @param requestUrl             Image URL.
     * @param errorImageCodeResource Image resource code in case of an error.
     */
    public void loadUrl(final String requestUrl, final int errorImageCodeResource) {
        // If the helper cannot start the request, the error resource becomes the default image, so
        // the view still shows something.
        try {
            SdkContextHolder.getInstance().getHelper().loadImage(requestUrl, errorImageCodeResource, this);
        } catch (final Throwable th) {
            this.setDefaultImageResId(errorImageCodeResource);
            NormeZoLogger.innerErrorLog(th);
        }
    }

    /**
     * Every bitmap set here fades in, including ones set directly rather than through loadUrl.
     */
    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        //apply fade-in generic animation
        AnimFadeIn anim = new AnimFadeIn(this);
        anim.setDuration(150);
        setAnimation(anim);
    }

    /**
     * Holds the view weakly so a pending animation does not keep a detached view alive.
     */
    private class AnimFadeIn extends Animation {
        private WeakReference<View> viewWrapper;

        AnimFadeIn(View view) {
            viewWrapper = new WeakReference<View>(view);
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
            try {
                // Alpha runs from 100 to 255, never fully transparent. For example,
                // interpolatedTime 0 gives 100, 0.5 gives round(77.5) + 100 = 178, and 1 gives
                // 255.
                if ((viewWrapper != null) && (viewWrapper.get() != null)) {
                    ((ImageView) viewWrapper.get()).setAlpha(Math.round(155 * interpolatedTime) + 100);
                    viewWrapper.get().requestLayout();
                    // A view without a parent throws here, and the catch below logs it.
                    viewWrapper.get().getParent().requestLayout();
                }
            } catch (final Throwable th) {
                NormeZoLogger.innerErrorLog(th);
            }
        }
    }
}
