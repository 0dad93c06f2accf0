package com.normezo.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

/**
 * ImageView that loads its image URL through a Volley ImageLoader once its size is known. It
 * follows Volley's own NetworkImageView, with loadImageIfNecessary protected so subclasses can
 * wrap it.
 */
public class NetworkImageView extends ImageView {
    private String url;
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader imageLoader;
    private ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts loading at once if the view has a size, otherwise at the next layout pass.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    /**
     * Shown while the image loads, and when there is no URL.
     */
    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageId = defaultImage;
    }

    /**
     * Shown when the image fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        this.errorImageId = errorImage;
    }

    /**
     * A response delivered at once during a layout pass is posted, so the bitmap is not set while
     * the layout is still running.
     */
    protected void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(url)) {
                return;
            }
            imageContainer.cancelRequest();
            setDefaultImageOrNull();
        }

        imageContainer = imageLoader.get(url, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (defaultImageId != 0) {
                    setImageResource(defaultImageId);
                }
            }
        }, wrapWidth ? 0 : width, wrapHeight ? 0 : height, getScaleType());
    }

    private void setDefaultImageOrNull() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else if (getDrawable() != null) {
            // Clearing an image that is not there would only start another fade-in and layout.
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    /**
     * Cancels the pending request and drops the bitmap, so a detached view holds no image.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            setImageBitmap(null);
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }
}
