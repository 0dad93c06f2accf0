package com.normezo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The image loader the SDK shares: one Volley request queue (with its disk cache) and an
 * in-memory bitmap cache. Created lazily by SdkContextHolder.getHelper and released by the idle
 * teardown.
 */
final class ImageLoaderHelper {
    private static final int MEMORY_CACHE_BYTES = 4 * 1024 * 1024;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private LruCache<String, Bitmap> bitmaps;

    ImageLoaderHelper(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        bitmaps = new LruCache<String, Bitmap>(MEMORY_CACHE_BYTES) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
    }

    /**
     * Shows the error resource when the request fails.
     */
    void loadImage(String url, int errorResId, NormeZoNetworkImageView view) {
        view.setErrorImageResId(errorResId);
        view.setImageUrl(url, imageLoader);
    }

    /**
     * Prefetches the image into the caches. 0 for a size means no limit.
     */
    void loadDrawable(String url, int maxWidth, int maxHeight) {
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, maxWidth, maxHeight);
    }

    /**
     * Cancels every pending request, stops the queue and drops the memory cache.
     */
    void release() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
        bitmaps.evictAll();
    }
}
