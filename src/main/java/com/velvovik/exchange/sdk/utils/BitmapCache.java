/*
 * Keeps decoded bitmaps in one static LRU cache keyed by URL, measured in kilobytes and shared by
 * every caller in the process.
 */
package com.velvovik.exchange.sdk.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * Process-wide bitmap cache keyed by the URL.
 */
public abstract class BitmapCache {
    private static final LruCache<String, Bitmap> bitmapCache;

    public static Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return bitmapCache.get(url);
    }

    public static void putBitmap(String url, Bitmap bitmap) {
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }
        // The first bitmap stored for a URL wins, and later puts are ignored while it stays
        // cached.
        if (getBitmap(url) == null) {
            bitmapCache.put(url, bitmap);
        }
    }

    static {
        // maxMemory is in bytes; for example, a 256 MB heap gives 262144 KB, which the cap below
        // cuts to 30720.
        final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Cache size is counted in KB; capped at 30 MB
        final int cacheSizeKb = Math.min(maxMemoryKb, 30 * 1024);
        bitmapCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division: a 100x100 ARGB_8888 bitmap of 40000 bytes counts as 39 KB, and
                // anything under 1 KB counts as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
}
